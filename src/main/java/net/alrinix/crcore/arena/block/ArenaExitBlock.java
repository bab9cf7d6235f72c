/*
 * A block that reacts only on the server and only to players standing on it. It passes the player
 * to ArenaManager.handleExitTrigger, without any position. Client-side calls and non-player
 * entities do nothing.
 */
package net.alrinix.crcore.arena.block;

import net.alrinix.crcore.arena.ArenaManager;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/** Stepping on it leaves the arena (or stops spectating). */
public class ArenaExitBlock extends Block {
    public ArenaExitBlock(Properties properties) {
        super(properties);
    }

    @Override
    public void stepOn(Level level, BlockPos pos, BlockState state, Entity entity) {
        if (!level.isClientSide() && entity instanceof ServerPlayer player) {
            ArenaManager.handleExitTrigger(player);
        }
    }
}
