// Stand-in for Minecraft's BuiltInRegistries; the host fills all but ITEM from the world file.
package net.minecraft.core.registries;

import net.minecraft.core.*;
import net.minecraft.world.effect.*;
import net.minecraft.world.item.*;
import net.minecraft.world.item.alchemy.*;
import net.minecraft.world.item.enchantment.*;

public final class BuiltInRegistries {
    public static final Registry<Item> ITEM = new Registry<>(Item::new);
    public static Registry<Potion> POTION;
    public static Registry<Enchantment> ENCHANTMENT;
    public static Registry<MobEffect> MOB_EFFECT;
}
