// Stand-in for Minecraft's BlockHitResult: the block a player aims at.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;

/**
 * Holds only the position, unlike Minecraft's face and hit point.
 */
public record BlockHitResult(BlockPos getBlockPos) {
}
