// Stand-in for Minecraft's DataComponentPatch, written and read as the entries of the world file's item form.
package net.minecraft.core.component;

import static net.minecraft.core.component.DataComponents.*;

import java.util.*;

import it.unimi.dsi.fastutil.objects.*;
import net.minecraft.core.*;
import net.minecraft.core.registries.*;
import net.minecraft.resources.*;
import net.minecraft.world.effect.*;
import net.minecraft.world.item.alchemy.*;
import net.minecraft.world.item.enchantment.*;

public record DataComponentPatch(Map<DataComponentType<?>, Optional<?>> map) {
    public static final DataComponentPatch EMPTY = new DataComponentPatch(Map.of());

    public static Builder builder() { return new Builder(); }

    public Set<Map.Entry<DataComponentType<?>, Optional<?>>> entrySet() { return map.entrySet(); }

    /**
     * Minecraft's DataComponentPatch has no such parser. Each comma-separated entry is '!id' to
     * remove a component, a bare id for the potion, 'effect=id/amplifier/ticks', 'name=' or
     * 'lore=', or 'ns:id=integer' for a stored enchantment, so 'minecraft:sharpness=3' gives
     * STORED_ENCHANTMENTS at level 3. Any other entry sets the component named by its key to the
     * raw text.
     */
    public static DataComponentPatch parse(String entries) {
        Builder builder = builder();
        var enchantments = new Object2IntLinkedOpenHashMap<Holder<Enchantment>>();
        Holder<Potion> potion = null;
        var effects = new ArrayList<MobEffectInstance>();
        for (String entry : entries.split(",")) {
            int equals = entry.indexOf('=');
            String key = equals < 0 ? entry : entry.substring(0, equals), value = entry.substring(equals + 1);
            if (key.startsWith("!")) builder.map.put(named(key.substring(1)), Optional.empty());
            else if (equals < 0) potion = BuiltInRegistries.POTION.holder(ResourceLocation.parse(key));
            else if (key.equals("effect")) effects.add(MobEffectInstance.parse(value));
            else if (key.equals("name")) builder.set(CUSTOM_NAME, value);
            else if (key.equals("lore")) builder.set(LORE, value);
            else if (key.contains(":") && value.matches("-?\\d+"))
                enchantments.put(BuiltInRegistries.ENCHANTMENT.holder(ResourceLocation.parse(key)), Integer.parseInt(value));
            else builder.set(named(key), value);
        }
        if (!enchantments.isEmpty()) builder.set(STORED_ENCHANTMENTS, new ItemEnchantments(enchantments));
        if (potion != null || !effects.isEmpty()) builder.set(POTION_CONTENTS, new PotionContents(Optional.ofNullable(potion), effects));
        return builder.build();
    }

    public String toString() {
        var entries = new ArrayList<String>();
        map.forEach((type, value) -> {
            if (value.isEmpty()) entries.add("!" + type.name());
            else if (value.get() instanceof ItemEnchantments enchantments)
                enchantments.entrySet().forEach(entry -> entries.add(entry.getKey().getRegisteredName() + "=" + entry.getIntValue()));
            else if (value.get() instanceof PotionContents contents) {
                contents.potion().ifPresent(holder -> entries.add(holder.getRegisteredName()));
                contents.customEffects().forEach(effect -> entries.add("effect=" + effect));
            } else entries.add((type == CUSTOM_NAME ? "name" : type == LORE ? "lore" : type.name()) + "=" + value.get());
        });
        return entries.isEmpty() ? "" : "[" + String.join(",", entries) + "]";
    }

    public static final class Builder {
        private final Map<DataComponentType<?>, Optional<?>> map = new LinkedHashMap<>();

        public <T> Builder set(DataComponentType<T> type, T value) {
            map.put(type, Optional.of(value));
            return this;
        }

        public DataComponentPatch build() { return new DataComponentPatch(Collections.unmodifiableMap(new LinkedHashMap<>(map))); }
    }
}
