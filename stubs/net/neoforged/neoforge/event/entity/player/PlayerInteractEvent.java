// Stand-in for NeoForge's PlayerInteractEvent: a player uses a hand; EntityInteract (a right click on an entity) is posted once per hand.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class PlayerInteractEvent extends PlayerEvent {
    private final InteractionHand hand;

    protected PlayerInteractEvent(Player player, InteractionHand hand) {
        super(player);
        this.hand = hand;
    }

    public InteractionHand getHand() {
        return hand;
    }

    public static class EntityInteract extends PlayerInteractEvent implements ICancellableEvent {
        private final Entity target;

        public EntityInteract(Player player, InteractionHand hand, Entity target) {
            super(player, hand);
            this.target = target;
        }

        public Entity getTarget() {
            return target;
        }
    }

    public ItemStack getItemStack() {
        return getEntity().getItemInHand(hand);
    }

    public static class EntityInteractSpecific extends PlayerInteractEvent implements ICancellableEvent {
        private final Entity target;

        public EntityInteractSpecific(Player player, InteractionHand hand, Entity target) {
            super(player, hand);
            this.target = target;
        }

        public Entity getTarget() {
            return target;
        }
    }

    public static class RightClickItem extends PlayerInteractEvent implements ICancellableEvent {
        public RightClickItem(Player player, InteractionHand hand) {
            super(player, hand);
        }
    }

    public static class RightClickBlock extends PlayerInteractEvent implements ICancellableEvent {
        private final BlockPos pos;

        /**
         * Keeps only the position; NeoForge's RightClickBlock also gives the hit result and face.
         */
        public RightClickBlock(Player player, InteractionHand hand, BlockPos pos) {
            super(player, hand);
            this.pos = pos;
        }

        public BlockPos getPos() {
            return pos;
        }
    }

    public static class LeftClickBlock extends PlayerInteractEvent implements ICancellableEvent {
        /**
         * Takes no position, face or action, all of which NeoForge's LeftClickBlock carries.
         */
        public LeftClickBlock(Player player) {
            super(player, InteractionHand.MAIN_HAND);
        }
    }
}
