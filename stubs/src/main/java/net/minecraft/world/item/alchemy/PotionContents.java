// Stand-in for Minecraft's PotionContents.
package net.minecraft.world.item.alchemy;

import java.util.*;

import net.minecraft.core.*;
import net.minecraft.core.component.*;
import net.minecraft.world.effect.*;
import net.minecraft.world.item.*;

/**
 * Keeps no custom color, unlike Minecraft's PotionContents.
 */
public record PotionContents(Optional<Holder<Potion>> potion, List<MobEffectInstance> customEffects) {
    public static ItemStack createItemStack(Item item, Holder<Potion> potion) {
        return new ItemStack(item, DataComponentPatch.builder().set(DataComponents.POTION_CONTENTS, new PotionContents(Optional.of(potion), List.of())).build());
    }

    public Iterable<MobEffectInstance> getAllEffects() {
        var effects = new ArrayList<MobEffectInstance>();
        potion.filter(Holder::isBound).ifPresent(holder -> effects.addAll(holder.value().effects()));
        effects.addAll(customEffects);
        return effects;
    }
}
