package net.alrinix.crcore.arena;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/** A player inside an arena instance, and where to send them back to. */
public record ArenaPlayerBinding(UUID playerId, String instanceId, ResourceKey<Level> originDimension, BlockPos originPos) {
}
