// Stand-in for Minecraft's ServerboundInteractPacket: a player uses an entity, named by its id.
package net.minecraft.network.protocol.game;

import java.util.UUID;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

/**
 * Names the entity by UUID. The game's packet carries an int id.
 */
public record ServerboundInteractPacket(UUID entityId) {
    public Entity getTarget(ServerLevel level) {
        return level.getEntity(entityId);
    }
}
