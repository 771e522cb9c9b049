// Stand-in for Minecraft's ServerPlayer, with the payloads that its client received.
package net.minecraft.server.level;

import java.util.*;

import net.minecraft.network.protocol.common.custom.*;

public record ServerPlayer(String name, List<CustomPacketPayload> received) {}
