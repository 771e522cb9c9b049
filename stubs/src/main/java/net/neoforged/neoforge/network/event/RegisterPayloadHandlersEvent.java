// Stand-in for NeoForge's RegisterPayloadHandlersEvent, which is also its own registrar.
package net.neoforged.neoforge.network.event;

import java.util.function.*;

import net.minecraft.network.*;
import net.minecraft.network.codec.*;
import net.minecraft.network.protocol.common.custom.*;
import net.minecraft.server.level.*;
import net.neoforged.bus.api.*;
import net.neoforged.neoforge.network.*;

public final class RegisterPayloadHandlersEvent extends Event {
    /**
     * Ignores the version and returns this event, where NeoForge returns a separate
     * PayloadRegistrar.
     */
    public RegisterPayloadHandlersEvent registrar(String version) { return this; }

    public <T extends CustomPacketPayload> void playToClient(CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec, BiConsumer<T, ServerPlayer> handler) {
        PacketDistributor.HANDLERS.put(type, new PacketDistributor.Handler<>(codec, handler));
    }
}
