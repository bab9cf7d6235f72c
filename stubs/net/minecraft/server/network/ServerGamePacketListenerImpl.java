// Stand-in for Minecraft's ServerGamePacketListenerImpl: a player's connection; sent packets are printed.
package net.minecraft.server.network;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    public ServerPlayer player;

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    public void send(Packet<?> packet) {
        // Printed, not sent over a connection.
        player.getServer().print("[to " + player.getGameProfile().getName() + "] " + packet);
    }

}
