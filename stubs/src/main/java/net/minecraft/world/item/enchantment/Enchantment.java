// Stand-in for Minecraft's Enchantment.
package net.minecraft.world.item.enchantment;

/**
 * Holds only the definition, unlike Minecraft's record.
 */
public record Enchantment(Definition definition) {
    public int getMaxLevel() { return definition.maxLevel(); }

    public record Definition(int weight, int maxLevel) {}
}
