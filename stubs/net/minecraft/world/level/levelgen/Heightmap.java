// Stand-in for Minecraft's Heightmap: its types name which blocks count as the surface.
package net.minecraft.world.level.levelgen;

public final class Heightmap {
    public enum Types {
        /**
         * Only this type exists here; Minecraft also has others, such as WORLD_SURFACE.
         */
        MOTION_BLOCKING_NO_LEAVES
    }
}
