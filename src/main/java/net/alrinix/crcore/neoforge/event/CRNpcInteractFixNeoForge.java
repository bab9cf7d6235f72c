package net.alrinix.crcore.neoforge.event;

import com.cobblemon.mod.common.entity.npc.NPCEntity;

import net.alrinix.crcore.npc.CRNpcUtil;
import net.alrinix.crcore.starter.CRStarterFlow;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * A right click on an entity is posted once per hand. For CRCore NPCs the off-hand one is cancelled,
 * so one click acts once; a main-hand click on Professor Oak runs the starter flow.
 */
public final class CRNpcInteractFixNeoForge {
    private static final String OAK_ID = "oak";

    private CRNpcInteractFixNeoForge() {
    }

    /**
     * Targets that are not NPCs, and NPCs without a CRCore id, pass through untouched.
     */
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        if (!(event.getTarget() instanceof NPCEntity npc)) {
            return;
        }
        String npcId = CRNpcUtil.getCRCoreNpcId(npc);
        if (npcId == null) {
            return;
        }
        // Cancelled on both sides and before the Oak check, so the off-hand copy never starts the
        // flow a second time.
        if (event.getHand() == InteractionHand.OFF_HAND) {
            event.setCanceled(true);
            return;
        }
        // Only on the server; the client's copy of the event finds no ServerPlayer.
        if (OAK_ID.equals(npcId) && event.getEntity() instanceof ServerPlayer player) {
            CRStarterFlow.onInteractOak(player);
            // Cancelling keeps the NPC's own interaction from running as well; main-hand clicks on
            // other CRCore NPCs go ahead.
            event.setCanceled(true);
        }
    }
}
