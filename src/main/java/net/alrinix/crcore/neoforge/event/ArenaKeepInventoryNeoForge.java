package net.alrinix.crcore.neoforge.event;

import net.alrinix.crcore.arena.ArenaDimensionManager;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingExperienceDropEvent;

/**
 * A player who dies in an arena drops only what the inventory cannot take back;
 * ServerPlayerKeepInventoryArenaMixin then copies the inventory and experience to the respawned player.
 */
public final class ArenaKeepInventoryNeoForge {
    private ArenaKeepInventoryNeoForge() {
    }

    /**
     * Runs for every living entity's drops; only server players in an arena dimension are changed.
     */
    public static void onLivingDrops(LivingDropsEvent event) {
        if (diedInArena(event.getEntity())) {
            // The game has already emptied the inventory into these drops; putting them back is what
            // the respawn copy then keeps. What the main slots cannot take stays among the drops.
            Player player = (Player) event.getEntity();
            event.getDrops().removeIf(drop -> player.getInventory().add(drop.getItem()));
            // Cancelled only when every drop went back into the inventory, so nothing spawns;
            // otherwise the leftover drops fall as usual.
            event.setCanceled(event.getDrops().isEmpty());
        }
    }

    public static void onLivingExperienceDrop(LivingExperienceDropEvent event) {
        if (diedInArena(event.getEntity())) {
            // Arena deaths drop no experience orbs, so the experience stays with the player for
            // the respawn copy.
            event.setCanceled(true);
        }
    }

    /**
     * Takes any entity; it is false for anything but a ServerPlayer, so client-side copies of the
     * events are never changed.
     */
    private static boolean diedInArena(Object entity) {
        return entity instanceof ServerPlayer player && ArenaDimensionManager.isArenaDimension(player.serverLevel());
    }
}
