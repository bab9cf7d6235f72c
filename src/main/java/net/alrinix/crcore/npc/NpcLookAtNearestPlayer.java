package net.alrinix.crcore.npc;

import java.util.List;

import net.alrinix.crcore.npc.persist.CRNpcWorldState;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/** A recorded NPC that does not roam turns to the nearest player within 8 blocks. */
public final class NpcLookAtNearestPlayer {
    private static final double RANGE = 8.0D;

    private NpcLookAtNearestPlayer() {
    }

    public static void tick(ServerLevel level) {
        List<ServerPlayer> players = level.players();
        // With no players in the level, nothing can turn, so the records are not walked.
        if (players.isEmpty()) {
            return;
        }
        CRNpcWorldState.forEachPresent(level, (record, npc) -> {
            if (record.roam) {
                return;
            }
            ServerPlayer nearest = null;
            // Starting at 64 (8 squared) admits only players within 8 blocks. Of equally near
            // players, the later one in the list wins.
            double best = RANGE * RANGE;
            for (ServerPlayer player : players) {
                double distance = player.position().distanceToSqr(npc.position());
                if (distance <= best) {
                    nearest = player;
                    best = distance;
                }
            }
            if (nearest != null) {
                // Yaw 0 faces +Z (south) and grows clockwise, hence the quarter turn off atan2.
                float yaw = (float) (Math.toDegrees(Math.atan2(nearest.getZ() - npc.getZ(), nearest.getX() - npc.getX())) - 90.0D);
                // Body and head get the same yaw, so the head does not keep pointing elsewhere.
                npc.setYRot(yaw);
                npc.setYHeadRot(yaw);
            }
        });
    }
}
