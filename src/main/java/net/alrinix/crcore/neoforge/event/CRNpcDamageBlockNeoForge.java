/*
 * Cancels incoming damage before it is applied when the target is a Cobblemon NPC carrying a
 * CRCore NPC id, or is the Team Rocket Meowth as TeamRocketMeowthNpc recognises it.
 */
package net.alrinix.crcore.neoforge.event;

import com.cobblemon.mod.common.entity.npc.NPCEntity;

import net.alrinix.crcore.npc.CRNpcUtil;
import net.alrinix.crcore.pokemon.TeamRocketMeowthNpc;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/** CRCore NPCs and the Team Rocket Meowth take no damage. */
public final class CRNpcDamageBlockNeoForge {
    private CRNpcDamageBlockNeoForge() {
    }

    public static void onLivingIncomingDamage(LivingIncomingDamageEvent event) {
        Entity entity = event.getEntity();
        // A Cobblemon NPC whose CRCore id lookup returns null still takes damage.
        if ((entity instanceof NPCEntity npc && CRNpcUtil.getCRCoreNpcId(npc) != null)
                || TeamRocketMeowthNpc.isTeamRocketMeowth(entity)) {
            event.setCanceled(true);
        }
    }
}
