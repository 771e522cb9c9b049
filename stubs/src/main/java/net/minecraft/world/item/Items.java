// Stand-in for Minecraft's Items: the four that the mod prices.
package net.minecraft.world.item;

import static net.minecraft.core.registries.BuiltInRegistries.ITEM;
import static net.minecraft.resources.ResourceLocation.parse;

public final class Items {
    public static final Item ENCHANTED_BOOK = ITEM.holder(parse("enchanted_book")).value(), POTION = ITEM.holder(parse("potion")).value(),
            SPLASH_POTION = ITEM.holder(parse("splash_potion")).value(), LINGERING_POTION = ITEM.holder(parse("lingering_potion")).value();
}
