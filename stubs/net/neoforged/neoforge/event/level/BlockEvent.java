// Stand-in for NeoForge's BlockEvent: a player breaks a block, or an entity tramples farmland; cancelling prevents it.
package net.neoforged.neoforge.event.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class BlockEvent extends Event {
    public static class BreakEvent extends BlockEvent implements ICancellableEvent {
        private final Player player;

        /**
         * Holds only the player; NeoForge's BreakEvent also gives the level, position and block
         * state.
         */
        public BreakEvent(Player player) {
            this.player = player;
        }

        public Player getPlayer() {
            return player;
        }
    }

    public static class FarmlandTrampleEvent extends BlockEvent implements ICancellableEvent {
        private final Entity entity;

        public FarmlandTrampleEvent(Entity entity) {
            this.entity = entity;
        }

        public Entity getEntity() {
            return entity;
        }
    }
}
