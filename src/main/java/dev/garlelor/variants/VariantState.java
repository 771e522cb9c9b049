/*
 * Carries SeedMapper's ready flag and exclusion list as a custom network payload. current()
 * snapshots the shared state and apply() writes it back. The codec writes the flag, then a var-int
 * count, then each ItemInfo in order.
 */
package dev.garlelor.variants;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import moze_intel.projecte.api.ItemInfo;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record VariantState(boolean ready, List<ItemInfo> exclusions) implements CustomPacketPayload {
    /**
     * The list is copied to an immutable list, so nulls are rejected and later changes to the
     * caller's list have no effect. Both here and in decode, more than 512 entries throws.
     */
    public VariantState { exclusions = List.copyOf(exclusions); if (exclusions.size() > 512) throw new IllegalArgumentException("Exclusion limit exceeded"); }
    public static final Type<VariantState> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("projecte_variant_fix", "state"));
    public static final StreamCodec<RegistryFriendlyByteBuf, VariantState> CODEC = new StreamCodec<>() {
        public VariantState decode(RegistryFriendlyByteBuf b) {
            // The count is checked before any entry is read, so a negative or oversized count
            // fails before the loop runs.
            boolean ready = b.readBoolean(); int size = b.readVarInt(); if (size < 0 || size > 512) throw new IllegalArgumentException("Invalid exclusions size");
            ArrayList<ItemInfo> list = new ArrayList<>(); for (int i=0;i<size;i++) list.add(ItemInfo.STREAM_CODEC.decode(b)); return new VariantState(ready, list);
        }
        public void encode(RegistryFriendlyByteBuf b, VariantState value) { b.writeBoolean(value.ready()); b.writeVarInt(value.exclusions().size()); for (ItemInfo info : value.exclusions()) ItemInfo.STREAM_CODEC.encode(b, info); }
    };
    public Type<VariantState> type() { return TYPE; }
    public static VariantState current() { return new VariantState(SeedMapper.ready, List.copyOf(SeedMapper.exclusions)); }
    /**
     * Replaces the shared exclusions with an immutable set, merging duplicates, and then sets
     * ready.
     */
    public void apply() { SeedMapper.exclusions = Set.copyOf(exclusions); SeedMapper.ready = ready; }
}
