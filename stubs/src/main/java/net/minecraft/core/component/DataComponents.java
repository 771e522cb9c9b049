// Stand-in for Minecraft's DataComponents.
package net.minecraft.core.component;

import java.util.*;

import net.minecraft.world.item.alchemy.*;
import net.minecraft.world.item.enchantment.*;

public final class DataComponents {
    private static final Map<String, DataComponentType<?>> TYPES = new HashMap<>();
    public static final DataComponentType<String> CUSTOM_NAME = named("minecraft:custom_name"), LORE = named("minecraft:lore");
    public static final DataComponentType<ItemEnchantments> STORED_ENCHANTMENTS = named("minecraft:stored_enchantments");
    public static final DataComponentType<PotionContents> POTION_CONTENTS = named("minecraft:potion_contents");

    /**
     * named is not in Minecraft's class: any name, even an unknown one, makes and caches a type.
     */
    @SuppressWarnings("unchecked")
    public static <T> DataComponentType<T> named(String name) { return (DataComponentType<T>) TYPES.computeIfAbsent(name, DataComponentType::new); }
}
