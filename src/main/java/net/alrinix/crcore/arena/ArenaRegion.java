package net.alrinix.crcore.arena;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;

/** The space of one arena slot: width blocks across in x and z and height blocks high, centred on the anchor. */
public record ArenaRegion(int regionIndex, BlockPos anchor, int width, int height) {
    /**
     * Half extents are doubles, so odd sizes keep their half block. Width 256 around x 512 spans
     * 384 to 640.
     */
    public AABB bounds() {
        double halfWidth = width / 2.0D;
        double halfHeight = height / 2.0D;
        return new AABB(anchor.getX() - halfWidth, anchor.getY() - halfHeight, anchor.getZ() - halfWidth,
                anchor.getX() + halfWidth, anchor.getY() + halfHeight, anchor.getZ() + halfWidth);
    }
}
