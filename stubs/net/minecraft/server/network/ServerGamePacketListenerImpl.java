// Stand-in for Minecraft's ServerGamePacketListenerImpl: a player's connection; sent packets are kept and printed.
package net.minecraft.server.network;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    public ServerPlayer player;
    private final List<Packet<?>> sentPackets = new CopyOnWriteArrayList<>();

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    public void send(Packet<?> packet) {
        sentPackets.add(packet);
        player.getServer().print("[to " + player.getGameProfile().getName() + "] " + packet);
    }

    /** What was sent on this connection, oldest first. */
    public List<Packet<?>> sentPackets() {
        return sentPackets;
    }
}
