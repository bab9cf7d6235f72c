// Stand-in for Minecraft's Rotation: how a structure is rotated when placed.
package net.minecraft.world.level.block;

public enum Rotation {
    /**
     * Only NONE exists here; Minecraft also has the three quarter turns.
     */
    NONE
}
