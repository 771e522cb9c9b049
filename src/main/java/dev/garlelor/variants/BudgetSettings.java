/*
 * Fixed 500,000 cap on copied graph edges and expanded keys.
 */
package dev.garlelor.variants;

final class BudgetSettings {
    final int maximumGraphEdges = 500_000;
}
