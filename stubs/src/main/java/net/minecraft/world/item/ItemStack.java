// Stand-in for Minecraft's ItemStack.
package net.minecraft.world.item;

import net.minecraft.core.component.*;

public record ItemStack(Item item, DataComponentPatch components) {}
