/*
 * Builds arena structures in a server level around an anchor position and decides when an existing
 * build can be kept. Placement tries a structure template first, then a schematic, and builds a
 * simple stone arena when neither places. ensurePlaced and forceRebuild both read and update
 * per-slot version records in ArenaSavedData. ensurePlaced checks marker blocks at the spawn
 * floors, the center and the exit spot to decide whether to keep, overlay or clear and rebuild.
 * All block writes share one flag set, so the build does no neighbor updates, and timing is logged
 * only at debug level.
 */
package net.alrinix.crcore.arena;

import com.mojang.logging.LogUtils;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

import org.slf4j.Logger;

public final class ArenaTemplatePlacer {
	private static final Logger LOGGER = LogUtils.getLogger();
	private static final String ARENA_TEMPLATE_LOG_PREFIX = "[CRCore][ArenaTemplate]";

	private static final ResourceLocation ARENA_EXIT_BLOCK_ID = ResourceLocation.fromNamespaceAndPath("cobblemonrealms", "arena_exit_block");

	// Sync to clients but skip neighbor and shape updates when placing blocks.
	private static final int PLACEMENT_FLAGS = Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE;
	/**
	 * Center floor block of the stone arena; isFallbackArenaPresent looks for it to detect that
	 * arena.
	 */
	private static final Block EXPECTED_FALLBACK_CENTER_BLOCK = Blocks.SEA_LANTERN;
	/**
	 * Half-width of the stone arena: 9 gives a 19 by 19 square, and the exit sits at x = -8 from
	 * the anchor.
	 */
	private static final int DEFAULT_ARENA_RADIUS = 9;
	private static final int FLOOR_Y_OFFSET = -1;
	private static final int WALL_HEIGHT = 4;
	/**
	 * Horizontal radius cleared before a rebuild; it is also the upper cap for
	 * placementLoadRadius.
	 */
	private static final int PLACEMENT_CLEAR_RADIUS = 96;
	private static final long DEBUG_DURATION_LOG_THRESHOLD_MS = 10L;

	private ArenaTemplatePlacer() {
	}

	/**
	 * Returns true in every case, because the stone arena is built whenever both the template and
	 * the schematic fail to place.
	 */
	public static boolean placePreview(ServerLevel level, BlockPos anchor, ArenaType arenaType) {
		long startedAt = System.nanoTime();
		// Short-circuit order: the schematic is only tried when the template returns false.
		boolean placed = placeTemplate(level, anchor, arenaType) || placeSchematic(level, anchor, arenaType);
		if (!placed) {
			LOGGER.warn("{} No template/schematic found for type={} at anchor={}, building fallback arena", ARENA_TEMPLATE_LOG_PREFIX, arenaType, anchor);
			buildFallbackArena(level, anchor, arenaType);
		}
		logPlacementDuration("placePreview", startedAt, level, anchor, arenaType);
		return true;
	}

	/**
	 * Decides between reusing, overlaying or clearing and rebuilding the arena in a slot, then
	 * records the slot as prepared at the type's current placementVersion.
	 */
	public static boolean ensurePlaced(ServerLevel level, BlockPos anchor, ArenaType arenaType, int slotIndex, ArenaSavedData data) {
		long startedAt = System.nanoTime();
		int preparedVersion = data.preparedArenaTypeVersion(arenaType, slotIndex);
		boolean versionMatches = preparedVersion == arenaType.placementVersion();
		// Cheap first check: when the marker chunks are unloaded it counts as valid, so no chunks
		// are loaded just to check.
		if (versionMatches && preparedPlacementStillValid(level, anchor, arenaType)) {
			LOGGER.trace("{} Placement already valid for type={} slot={} anchor={} preparedVersion={}", ARENA_TEMPLATE_LOG_PREFIX, arenaType, slotIndex, anchor, preparedVersion);
			return true;
		}
		// Loads only the chunks the arena should cover so that the two presence checks read real
		// blocks rather than unloaded positions.
		ensurePlacementAreaLoaded(level, anchor, placementLoadRadius(arenaType));
		boolean arenaPresent = isArenaStillPresent(level, anchor, arenaType);
		boolean fallbackPresent = isFallbackArenaPresent(level, anchor, arenaType);
		if (versionMatches && arenaPresent && !fallbackPresent) {
			LOGGER.trace("{} Placement already valid for type={} slot={} anchor={} preparedVersion={}", ARENA_TEMPLATE_LOG_PREFIX, arenaType, slotIndex, anchor, preparedVersion);
			return true;
		}
		// Precedence is fallbackPresent || (preparedVersion >= 0 && !versionMatches). A negative
		// preparedVersion with no stone arena skips clearing and places over whatever is there.
		if (fallbackPresent || preparedVersion >= 0 && !versionMatches) {
			LOGGER.info("{} Rebuilding arena placement for type={} slot={} anchor={} fallbackPresent={} preparedVersion={} targetVersion={}", ARENA_TEMPLATE_LOG_PREFIX, arenaType, slotIndex, anchor, fallbackPresent, preparedVersion, arenaType.placementVersion());
			ensurePlacementAreaLoaded(level, anchor, PLACEMENT_CLEAR_RADIUS);
			// Clears from 8 blocks below up to 80 above across radius 96: 193 × 193 columns × 89
			// layers, about 3.3 million setBlock calls.
			clearPlacementArea(level, anchor, PLACEMENT_CLEAR_RADIUS, 80);
		} else {
			LOGGER.info("{} Preparing arena placement for type={} slot={} anchor={} preparedVersion={} targetVersion={} arenaPresent={} fallbackPresent={}", ARENA_TEMPLATE_LOG_PREFIX, arenaType, slotIndex, anchor, preparedVersion, arenaType.placementVersion(), arenaPresent, fallbackPresent);
		}

		placePreview(level, anchor, arenaType);
		data.markArenaTypePrepared(arenaType, slotIndex);
		logPlacementDuration("ensurePlaced", startedAt, level, anchor, arenaType);
		return true;
	}

	/**
	 * Same as the rebuild branch of ensurePlaced, but with no version or presence checks. Returns
	 * false only when an argument is null.
	 */
	public static boolean forceRebuild(ServerLevel level, BlockPos anchor, ArenaType arenaType, int slotIndex, ArenaSavedData data) {
		long startedAt = System.nanoTime();
		if (level == null || anchor == null || arenaType == null || data == null) {
			return false;
		}
		ensurePlacementAreaLoaded(level, anchor, PLACEMENT_CLEAR_RADIUS);
		LOGGER.info("{} Force rebuilding arena placement for type={} slot={} anchor={} targetVersion={}", ARENA_TEMPLATE_LOG_PREFIX, arenaType, slotIndex, anchor, arenaType.placementVersion());
		clearPlacementArea(level, anchor, PLACEMENT_CLEAR_RADIUS, 80);
		placePreview(level, anchor, arenaType);
		data.markArenaTypePrepared(arenaType, slotIndex);
		logPlacementDuration("forceRebuild", startedAt, level, anchor, arenaType);
		return true;
	}

	/**
	 * Counts the arena as present when either spawn's floor block, one below the spawn offset, is
	 * not air.
	 */
	private static boolean isArenaStillPresent(ServerLevel level, BlockPos anchor, ArenaType arenaType) {
		BlockPos playerSpawnFloorPos = anchor.offset(arenaType.playerSpawnOffset()).below();
		BlockPos trainerSpawnFloorPos = anchor.offset(arenaType.trainerSpawnOffset()).below();
		return !level.getBlockState(playerSpawnFloorPos).isAir() || !level.getBlockState(trainerSpawnFloorPos).isAir();
	}

	/**
	 * Detects the stone arena by its center block, or by a solid player-spawn floor together with
	 * the exit block at x = -8. An exit block id that resolves to air never matches, so only the
	 * center marker counts then.
	 */
	private static boolean isFallbackArenaPresent(ServerLevel level, BlockPos anchor, ArenaType arenaType) {
		Block exitBlock = BuiltInRegistries.BLOCK.get(ARENA_EXIT_BLOCK_ID);
		int floorY = anchor.getY() + FLOOR_Y_OFFSET;
		BlockPos centerFloorPos = new BlockPos(anchor.getX(), floorY, anchor.getZ());
		BlockPos exitPos = anchor.offset(-DEFAULT_ARENA_RADIUS + 1, 0, 0);
		BlockPos playerSpawnFloorPos = anchor.offset(arenaType.playerSpawnOffset()).below();

		boolean hasCenterMarker = level.getBlockState(centerFloorPos).is(EXPECTED_FALLBACK_CENTER_BLOCK);
		boolean hasPlayerSpawnFloor = !level.getBlockState(playerSpawnFloorPos).isAir();
		boolean hasExitBlock = exitBlock != Blocks.AIR && level.getBlockState(exitPos).is(exitBlock);
		return hasCenterMarker || (hasPlayerSpawnFloor && hasExitBlock);
	}

	private static boolean placeTemplate(ServerLevel level, BlockPos anchor, ArenaType arenaType) {
		long startedAt = System.nanoTime();
		// An empty Optional from the structure manager means no template under that id, and the
		// caller falls back to the schematic.
		StructureTemplate template = level.getStructureManager().get(arenaType.templateId()).orElse(null);
		if (template == null) {
			return false;
		}
		// The random source is seeded from the world seed, so any random processors in the
		// template give the same result each time in that world. The infinite bounding box keeps
		// the template from being clipped.
		StructurePlaceSettings settings = new StructurePlaceSettings()
			.setMirror(Mirror.NONE)
			.setRotation(Rotation.NONE)
			.setIgnoreEntities(true)
			.setKnownShape(true)
			.setBoundingBox(BoundingBox.infinite())
			.setRandom(RandomSource.create(level.getSeed()));
		boolean placed = template.placeInWorld(level, anchor, anchor, settings, level.getRandom(), PLACEMENT_FLAGS);
		logPlacementDuration("placeTemplate", startedAt, level, anchor, arenaType);
		return placed;
	}

	private static boolean placeSchematic(ServerLevel level, BlockPos anchor, ArenaType arenaType) {
		long startedAt = System.nanoTime();
		boolean placed = SpongeSchematicPlacer.place(level, anchor, arenaType.schematicResourcePath());
		logPlacementDuration("placeSchematic", startedAt, level, anchor, arenaType);
		return placed;
	}

	/**
	 * Lays a 19 × 19 floor one below the anchor. The outer ring becomes a wall up to floorY + 4,
	 * and the air above the inside is cleared to that height. Then it adds a 3 × 3 center lantern
	 * pad, glowstone under both spawns and the exit block.
	 */
	private static void buildFallbackArena(ServerLevel level, BlockPos anchor, ArenaType arenaType) {
		long startedAt = System.nanoTime();
		Block floorBlock = Blocks.SMOOTH_STONE;
		Block wallBlock = Blocks.POLISHED_DEEPSLATE;
		Block accentBlock = Blocks.SEA_LANTERN;
		Block exitBlock = BuiltInRegistries.BLOCK.get(ARENA_EXIT_BLOCK_ID);

		int radius = DEFAULT_ARENA_RADIUS;
		int floorY = anchor.getY() + FLOOR_Y_OFFSET;
		int wallTopY = floorY + WALL_HEIGHT;

		for (int x = -radius; x <= radius; x++) {
			for (int z = -radius; z <= radius; z++) {
				BlockPos floorPos = new BlockPos(anchor.getX() + x, floorY, anchor.getZ() + z);
				boolean isEdge = Math.abs(x) == radius || Math.abs(z) == radius;
				// Edge cells get the wall block at floor level too, so the wall starts at floorY.
				level.setBlock(floorPos, (isEdge ? wallBlock : floorBlock).defaultBlockState(), PLACEMENT_FLAGS);

				for (int y = floorY + 1; y <= wallTopY; y++) {
					BlockPos wallPos = new BlockPos(anchor.getX() + x, y, anchor.getZ() + z);
					if (isEdge) {
						level.setBlock(wallPos, wallBlock.defaultBlockState(), PLACEMENT_FLAGS);
					} else {
						level.setBlock(wallPos, Blocks.AIR.defaultBlockState(), PLACEMENT_FLAGS);
					}
				}
			}
		}

		for (int x = -1; x <= 1; x++) {
			for (int z = -1; z <= 1; z++) {
				// The y offset floorY - anchor.getY() is -1, which puts the pad on the floor
				// layer, replacing the smooth stone there.
				BlockPos center = anchor.offset(x, floorY - anchor.getY(), z);
				level.setBlock(center, accentBlock.defaultBlockState(), PLACEMENT_FLAGS);
			}
		}

		BlockPos playerSpawn = anchor.offset(arenaType.playerSpawnOffset());
		BlockPos trainerSpawn = anchor.offset(arenaType.trainerSpawnOffset());
		// Clears three blocks upward from each spawn so the spawn has headroom even if the offset
		// lands on the wall or the center pad.
		clearColumn(level, playerSpawn, 3);
		clearColumn(level, trainerSpawn, 3);
		placeBlock(level, playerSpawn.below(), Blocks.GLOWSTONE.defaultBlockState());
		placeBlock(level, trainerSpawn.below(), Blocks.GLOWSTONE.defaultBlockState());

		if (exitBlock != Blocks.AIR) {
			BlockPos exitPos = anchor.offset(-radius + 1, 0, 0);
			// The column is cleared before the exit block is set. The other order would erase the
			// exit block, which sits at anchor Y on top of a floor block.
			clearColumn(level, exitPos, 2);
			level.setBlock(exitPos.below(), floorBlock.defaultBlockState(), PLACEMENT_FLAGS);
			level.setBlock(exitPos, exitBlock.defaultBlockState(), PLACEMENT_FLAGS);
		}
		logPlacementDuration("buildFallbackArena", startedAt, level, anchor, arenaType);
	}

	private static void clearColumn(ServerLevel level, BlockPos pos, int height) {
		for (int i = 0; i < height; i++) {
			level.setBlock(pos.above(i), Blocks.AIR.defaultBlockState(), PLACEMENT_FLAGS);
		}
	}

	private static void placeBlock(ServerLevel level, BlockPos pos, BlockState state) {
		level.setBlock(pos, state, PLACEMENT_FLAGS);
	}

	/**
	 * Returns true when any marker chunk is unloaded. Otherwise the arena must be present and must
	 * not be the stone arena.
	 */
	private static boolean preparedPlacementStillValid(ServerLevel level, BlockPos anchor, ArenaType arenaType) {
		if (!placementValidationMarkersLoaded(level, anchor, arenaType)) {
			return true;
		}
		return isArenaStillPresent(level, anchor, arenaType) && !isFallbackArenaPresent(level, anchor, arenaType);
	}

	private static boolean placementValidationMarkersLoaded(ServerLevel level, BlockPos anchor, ArenaType arenaType) {
		if (level == null || anchor == null || arenaType == null) {
			return false;
		}
		int floorY = anchor.getY() + FLOOR_Y_OFFSET;
		BlockPos centerFloorPos = new BlockPos(anchor.getX(), floorY, anchor.getZ());
		BlockPos exitPos = anchor.offset(-DEFAULT_ARENA_RADIUS + 1, 0, 0);
		BlockPos playerSpawnFloorPos = anchor.offset(arenaType.playerSpawnOffset()).below();
		BlockPos trainerSpawnFloorPos = anchor.offset(arenaType.trainerSpawnOffset()).below();
		return level.isLoaded(centerFloorPos)
			&& level.isLoaded(exitPos)
			&& level.isLoaded(playerSpawnFloorPos)
			&& level.isLoaded(trainerSpawnFloorPos);
	}

	/**
	 * Example: spawn offsets within 12, and schematic offsetX -20 with width 41. Then minX = -20
	 * and maxX = 20, so the radius is 20 and the result is 21. Without schematic metadata the
	 * result is the full 96. The result never exceeds 96.
	 */
	private static int placementLoadRadius(ArenaType arenaType) {
		int radius = Math.max(DEFAULT_ARENA_RADIUS, Math.abs(arenaType.playerSpawnOffset().getX()));
		radius = Math.max(radius, Math.abs(arenaType.playerSpawnOffset().getZ()));
		radius = Math.max(radius, Math.abs(arenaType.trainerSpawnOffset().getX()));
		radius = Math.max(radius, Math.abs(arenaType.trainerSpawnOffset().getZ()));

		SpongeSchematicPlacer.SchematicMetadata metadata = SpongeSchematicPlacer.metadata(arenaType.schematicResourcePath());
		if (metadata == null) {
			return PLACEMENT_CLEAR_RADIUS;
		}

		// Clamping to 0 keeps the anchor column inside the range even when the schematic lies
		// wholly to one side.
		int minX = Math.min(0, metadata.offsetX());
		int maxX = Math.max(0, metadata.offsetX() + metadata.width() - 1);
		int minZ = Math.min(0, metadata.offsetZ());
		int maxZ = Math.max(0, metadata.offsetZ() + metadata.length() - 1);
		radius = Math.max(radius, Math.max(Math.abs(minX), Math.abs(maxX)));
		radius = Math.max(radius, Math.max(Math.abs(minZ), Math.abs(maxZ)));
		return Math.min(PLACEMENT_CLEAR_RADIUS, radius + 1);
	}

	private static void clearPlacementArea(ServerLevel level, BlockPos anchor, int horizontalRadius, int height) {
		long startedAt = System.nanoTime();
		for (int y = -8; y <= height; y++) {
			for (int x = -horizontalRadius; x <= horizontalRadius; x++) {
				for (int z = -horizontalRadius; z <= horizontalRadius; z++) {
					level.setBlock(anchor.offset(x, y, z), Blocks.AIR.defaultBlockState(), PLACEMENT_FLAGS);
				}
			}
		}
		logPlacementDuration("clearPlacementArea", startedAt, level, anchor, null);
	}

	private static void ensureChunkLoaded(ServerLevel level, BlockPos pos) {
		if (!level.isLoaded(pos)) {
			level.getChunk(pos.getX() >> 4, pos.getZ() >> 4);
		}
	}

	private static void ensurePlacementAreaLoaded(ServerLevel level, BlockPos anchor, int horizontalRadius) {
		if (level == null || anchor == null || horizontalRadius < 0) {
			return;
		}

		// floorDiv, not division, so negative coordinates round toward the lower chunk. For anchor
		// x = -5 and radius 9, chunks run from floorDiv(-14,16) = -1 to floorDiv(4,16) = 0.
		int minChunkX = Math.floorDiv(anchor.getX() - horizontalRadius, 16);
		int maxChunkX = Math.floorDiv(anchor.getX() + horizontalRadius, 16);
		int minChunkZ = Math.floorDiv(anchor.getZ() - horizontalRadius, 16);
		int maxChunkZ = Math.floorDiv(anchor.getZ() + horizontalRadius, 16);
		for (int chunkX = minChunkX; chunkX <= maxChunkX; chunkX++) {
			for (int chunkZ = minChunkZ; chunkZ <= maxChunkZ; chunkZ++) {
				// getChunk without a status argument loads or generates the chunk fully and blocks
				// until it is ready.
				level.getChunk(chunkX, chunkZ);
			}
		}
	}

	/**
	 * Logs nothing unless debug is on. Runs shorter than 10 ms are logged only when trace is on
	 * too, so with debug only, a 7 ms placement is silent and a 12 ms one is logged.
	 */
	private static void logPlacementDuration(String operation, long startedAt, ServerLevel level, BlockPos anchor, ArenaType arenaType) {
		if (!LOGGER.isDebugEnabled()) {
			return;
		}
		long durationMs = (System.nanoTime() - startedAt) / 1_000_000L;
		if (durationMs < DEBUG_DURATION_LOG_THRESHOLD_MS && !LOGGER.isTraceEnabled()) {
			return;
		}
		LOGGER.debug(
			"{} {} completed in {} ms (type={}, anchor={}, dimension={})",
			ARENA_TEMPLATE_LOG_PREFIX,
			operation,
			durationMs,
			arenaType != null ? arenaType : "unknown",
			anchor,
			level.dimension().location()
		);
	}

}
