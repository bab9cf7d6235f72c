/*
 * Identifies NPCs that CRCore built, by an entity tag that carries their definition id, and finds
 * the closest such NPC around a command caller. nearestOrThrow scans a box around the caller's
 * position and keeps only tagged NPCs, using getCRCoreNpcId. When none qualifies it raises a
 * translatable command error.
 */
package net.alrinix.crcore.npc;

import com.cobblemon.mod.common.entity.npc.NPCEntity;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class CRNpcUtil {
    public static final String NPC_ID_TAG_PREFIX = "crcore.npc_id=";
    /** How far the NPC commands look for "the nearest" NPC around the caller. */
    public static final double NEAR_RADIUS = 5.0D;

    private static final SimpleCommandExceptionType NONE_NEAR = new SimpleCommandExceptionType(
            Component.translatable("command.cobblemonrealms.crnpc.error.none_near"));

    private CRNpcUtil() {
    }

    /** The CRCore id from the NPC's id tag, or null for an NPC CRCore did not build. */
    public static String getCRCoreNpcId(NPCEntity npc) {
        for (String tag : npc.getTags()) {
            // The first tag with this prefix wins, and everything after the prefix is returned as
            // the id.
            if (tag.startsWith(NPC_ID_TAG_PREFIX)) {
                return tag.substring(NPC_ID_TAG_PREFIX.length());
            }
        }
        return null;
    }

    public static NPCEntity nearestOrThrow(CommandSourceStack source) throws CommandSyntaxException {
        Vec3 pos = source.getPosition();
        NPCEntity nearest = null;
        // Squared distances avoid square roots. Starting at 25 drops NPCs in the box's corners,
        // which lie farther than 5 blocks. Because the test is <=, a later NPC at an equal
        // distance replaces an earlier one.
        double best = NEAR_RADIUS * NEAR_RADIUS;
        for (NPCEntity npc : source.getLevel().getEntitiesOfClass(NPCEntity.class,
                new AABB(pos.x, pos.y, pos.z, pos.x, pos.y, pos.z).inflate(NEAR_RADIUS))) {
            double distance = npc.position().distanceToSqr(pos);
            if (distance <= best && getCRCoreNpcId(npc) != null) {
                nearest = npc;
                best = distance;
            }
        }
        if (nearest == null) {
            throw NONE_NEAR.create();
        }
        return nearest;
    }
}
