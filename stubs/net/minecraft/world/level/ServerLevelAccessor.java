// Stand-in for Minecraft's ServerLevelAccessor: a level structures can be placed into.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public interface ServerLevelAccessor {
    boolean setBlock(BlockPos pos, BlockState state, int flags);
}
