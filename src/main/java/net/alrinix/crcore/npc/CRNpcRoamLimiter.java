package net.alrinix.crcore.npc;

import com.cobblemon.mod.common.entity.npc.NPCEntity;

import net.alrinix.crcore.config.CRCoreServerConfigManager;
import net.alrinix.crcore.npc.persist.CRNpcWorldState;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

/** Keeps each recorded NPC near its recorded home: a roaming one within its radius, any other on the spot. */
public final class CRNpcRoamLimiter {
    private CRNpcRoamLimiter() {
    }

    public static void tick(ServerLevel level) {
        // Read every tick, so a lowered npc_roam_max_radius also limits NPCs recorded with more.
        int maxRadius = CRCoreServerConfigManager.server().npc_roam_max_radius;
        CRNpcWorldState.forEachPresent(level, (record, npc) -> {
            // A non-roaming NPC gets radius 0, so any step at all is undone. Example: roam_radius
            // 20 with a maximum of 10 allows 10 blocks (100 squared).
            double radius = record.roam ? Math.min(record.roam_radius, maxRadius) : 0.0D;
            Vec3 home = record.pos();
            // Squared distances are compared, which spares a square root.
            if (npc.position().distanceToSqr(home) > radius * radius) {
                npc.setPos(home.x, home.y, home.z);
            }
        });
    }

    public static void applyNametag(NPCEntity npc, boolean visible) {
        npc.setCustomNameVisible(visible);
    }
}
