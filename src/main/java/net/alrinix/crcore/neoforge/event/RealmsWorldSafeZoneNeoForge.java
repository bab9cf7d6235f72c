/*
 * Cancels every incoming damage event whose target is a player in the realms world dimension.
 */
package net.alrinix.crcore.neoforge.event;

import net.alrinix.crcore.realmsworld.RealmsWorldManager;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/** Players in the realms world take no damage. */
public final class RealmsWorldSafeZoneNeoForge {
    private RealmsWorldSafeZoneNeoForge() {
    }

    public static void onLivingIncomingDamage(LivingIncomingDamageEvent event) {
        // Mobs and other non-player entities in that dimension are not covered.
        if (event.getEntity() instanceof Player player && player.level().dimension() == RealmsWorldManager.REALMS_WORLD_KEY) {
            event.setCanceled(true);
        }
    }
}
