// Stand-in for Minecraft's ClientboundInitializeBorderPacket: tells a client the world border it sees.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.border.WorldBorder;

/**
 * Holds only the centre and size; Minecraft's packet also sends lerp and warning data.
 */
public class ClientboundInitializeBorderPacket implements Packet<Object> {
    private final double centerX;
    private final double centerZ;
    private final double size;

    public ClientboundInitializeBorderPacket(WorldBorder border) {
        this.centerX = border.getCenterX();
        this.centerZ = border.getCenterZ();
        this.size = border.getSize();
    }

    @Override
    public String toString() {
        return "world border centre (" + centerX + ", " + centerZ + ") size " + size;
    }
}
