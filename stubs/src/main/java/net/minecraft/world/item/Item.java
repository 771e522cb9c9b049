// Stand-in for Minecraft's Item: one instance per registered id.
package net.minecraft.world.item;

public final class Item {}
