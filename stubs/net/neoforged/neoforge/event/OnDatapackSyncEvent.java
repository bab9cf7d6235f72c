// Stand-in for NeoForge's OnDatapackSyncEvent: posted when data packs are sent to a joining player (or to all after a reload).
package net.neoforged.neoforge.event;

import net.minecraft.server.players.PlayerList;
import net.neoforged.bus.api.Event;

public class OnDatapackSyncEvent extends Event {
    private final PlayerList playerList;

    public OnDatapackSyncEvent(PlayerList playerList) {
        this.playerList = playerList;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }
}
