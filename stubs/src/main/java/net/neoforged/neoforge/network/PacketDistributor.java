// Stand-in for NeoForge's PacketDistributor: the player's client decodes each payload with its codec and handles it.
package net.neoforged.neoforge.network;

import java.util.*;
import java.util.function.*;

import net.minecraft.network.*;
import net.minecraft.network.codec.*;
import net.minecraft.network.protocol.common.custom.*;
import net.minecraft.server.level.*;

public final class PacketDistributor {
    public static final Map<CustomPacketPayload.Type<?>, Handler<?>> HANDLERS = new HashMap<>();

    /**
     * Handles the payload at once, in this process; a type with no registered handler throws
     * NullPointerException.
     */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) { HANDLERS.get(payload.type()).receive(player, payload); }

    public record Handler<T extends CustomPacketPayload>(StreamCodec<? super RegistryFriendlyByteBuf, T> codec, BiConsumer<T, ServerPlayer> handler) {
        @SuppressWarnings("unchecked")
        void receive(ServerPlayer player, CustomPacketPayload payload) {
            RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf();
            codec.encode(buffer, (T) payload);
            T received = codec.decode(buffer);
            handler.accept(received, player);
            player.received().add(received);
        }
    }
}
