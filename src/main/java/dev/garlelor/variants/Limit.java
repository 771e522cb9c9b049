/*
 * Shared scan budget: each check counts one unit of work and throws after 20 million checks or
 * past the deadline.
 */
package dev.garlelor.variants;

final class Limit {
    private final long deadline;
    private long work;

    Limit(int seconds) {
        this.deadline = System.nanoTime() + seconds * 1_000_000_000L;
    }

    void check() {
        if (++work > 20_000_000L || System.nanoTime() > deadline)
            throw new IllegalStateException("Scan budget exhausted; no additions submitted");
    }
}
