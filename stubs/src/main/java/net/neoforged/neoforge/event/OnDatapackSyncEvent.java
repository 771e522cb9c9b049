// Stand-in for NeoForge's OnDatapackSyncEvent: one joining player, or null for every player on a reload.
package net.neoforged.neoforge.event;

import net.minecraft.server.level.*;
import net.minecraft.server.players.*;
import net.neoforged.bus.api.*;

public final class OnDatapackSyncEvent extends Event {
    private final PlayerList players;
    private final ServerPlayer player;

    public OnDatapackSyncEvent(PlayerList players, ServerPlayer player) {
        this.players = players;
        this.player = player;
    }

    public ServerPlayer getPlayer() { return player; }
    public PlayerList getPlayerList() { return players; }
}
