// Stand-in for Minecraft's DataComponentType: one instance per name, made by DataComponents.named.
package net.minecraft.core.component;

public record DataComponentType<T>(String name) {}
