/*
 * Runs the arena lifecycle on the server. Entry and exit blocks bind a player either to a
 * per-player trainer instance or to a shared PvP room. The player is then teleported into that
 * instance's slot in the arena dimension for its type, the trainer is summoned or reused, and
 * later the player is sent back to where they came from. Bindings and instance records live in one
 * ArenaSavedData store resolved through the overworld, which all the public entry points and the
 * tick read and change in place. The server tick drives the periodic work: GUI grant expiry,
 * entry-block re-arming, void and orphan rescue, external-leave detection, one throttled prewarm
 * build, trainer state tracking and empty-instance cleanup. Static maps hold short-lived state
 * that is not saved: trigger cooldowns, GUI grants, disarmed entry blocks, pending trainer lookups
 * and the prewarm queue.
 */
package net.alrinix.crcore.arena;

import com.gitlab.srcmc.rctmod.world.entities.TrainerMob;
import com.mojang.logging.LogUtils;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.alrinix.crcore.arena.block.ArenaEntryBlock;
import net.alrinix.crcore.network.CRCorePayloads;
import net.alrinix.crcore.network.WalletNet;
import net.alrinix.crcore.realmsworld.RealmsWorldManager;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.slf4j.Logger;

/**
 * Static-only; the maps below are shared across all players and instances, and the per-player ones
 * are ConcurrentHashMaps so they can be read and updated without extra locking.
 */
public final class ArenaManager {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final String ARENA_LOG_PREFIX = "[CRCore][Arena]";
    /**
     * Per-player debounce for entry and exit blocks: a trigger arriving within 1500 ms of the last
     * accepted one is dropped by isOnCooldown.
     */
    private static final long BLOCK_TRIGGER_COOLDOWN_MS = 1500L;
    /**
     * Minimum gap in overworld game time between two prewarm builds, so at most one template is
     * placed per 100 game ticks.
     */
    private static final int PREWARM_INTERVAL_TICKS = 100;
    /**
     * How long a failed trainer summon may stay unresolved before the player gets the spawn-failed
     * message; the deadline is server tick count plus this value.
     */
    private static final int TRAINER_SUMMON_RESOLUTION_TICKS = 60;
    /**
     * World borders of arena dimensions are re-enforced when the server tick count is a multiple
     * of this.
     */
    private static final int DIMENSION_RULE_SYNC_INTERVAL_TICKS = 200;
    /**
     * Game-mode sync and orphan rescue run when the tick count is a multiple of this.
     */
    private static final int PLAYER_MAINTENANCE_INTERVAL_TICKS = 20;
    /**
     * External-leave detection runs when the tick count is a multiple of this.
     */
    private static final int EXTERNAL_LEAVE_CHECK_INTERVAL_TICKS = 10;
    /**
     * Trainer lookup and state transitions for occupied instances run when the tick count is a
     * multiple of this.
     */
    private static final int TRAINER_STATE_CHECK_INTERVAL_TICKS = 20;
    /**
     * Empty-instance cleanup and removal run when the tick count is a multiple of this.
     */
    private static final int EMPTY_INSTANCE_CLEANUP_INTERVAL_TICKS = 100;
    /**
     * Y offset handed to the hub teleport after a void rescue.
     */
    private static final double HUB_VOID_RESCUE_Y_OFFSET = 5.0D;
    /**
     * Players in an arena dimension below this Y are pulled out each tick; a player at Y 31.9 is
     * rescued, one at 32.0 is not.
     */
    private static final int ARENA_VOID_RESCUE_Y_THRESHOLD = 32;
    /**
     * Debug timing lines for faster operations are skipped unless trace logging is on or the
     * caller forces the line.
     */
    private static final long DEBUG_DURATION_LOG_THRESHOLD_MS = 10L;
    /**
     * Lifetime of a PvP or spectate GUI grant, counted from the moment the GUI was opened.
     */
    private static final long GUI_AUTHORIZATION_TIMEOUT_MS = 60000L;
    /**
     * Relative to a slot's anchor; used both as the spectator drop point and as the PvP join
     * point.
     */
    private static final BlockPos SPECTATOR_SPAWN_OFFSET = new BlockPos(0, 5, 28);
    /**
     * Wall-clock expiry in milliseconds of each player's entry cooldown; an entry is only
     * overwritten by the next accepted trigger, never removed here.
     */
    private static final Map<UUID, Long> ENTRY_TRIGGER_COOLDOWNS = new ConcurrentHashMap<>();
    /**
     * Same as the entry map, kept separate so an exit trigger does not block a following entry
     * trigger.
     */
    private static final Map<UUID, Long> EXIT_TRIGGER_COOLDOWNS = new ConcurrentHashMap<>();
    /**
     * Expiry in milliseconds of each player's PvP GUI grant, set on open and dropped on expiry,
     * consumption, logout or prune.
     */
    private static final Map<UUID, Long> PVP_GUI_AUTHORIZATIONS = new ConcurrentHashMap<>();
    /**
     * Expiry in milliseconds of each player's spectate GUI grant, handled the same way as the PvP
     * grants.
     */
    private static final Map<UUID, Long> SPECTATE_GUI_AUTHORIZATIONS = new ConcurrentHashMap<>();
    /**
     * Entry block each player was returned onto; while the player stays on that block the trigger
     * is ignored, so landing there does not send them straight back in.
     */
    private static final Map<UUID, DisarmedArenaEntry> DISARMED_ENTRY_TRIGGERS = new ConcurrentHashMap<>();
    /**
     * Keyed by instance id; holds the player to notify and the tick at which an unresolved trainer
     * summon is reported as failed.
     */
    private static final Map<String, PendingTrainerResolution> PENDING_TRAINER_RESOLUTIONS = new ConcurrentHashMap<>();
    /**
     * FIFO of slots to build ahead of time; every read and write of it is synchronized on the
     * deque itself.
     */
    private static final Deque<PrewarmTask> PREWARM_QUEUE = new ArrayDeque<>();
    /**
     * Type:slot keys currently queued, used to keep at most one queued task per slot; a key is
     * released when its task is polled.
     */
    private static final Set<String> PREWARM_KEYS = ConcurrentHashMap.newKeySet();
    /**
     * Game time of the last polled prewarm task; Long.MIN_VALUE means none yet, which lets the
     * next task run at once.
     */
    private static long lastPrewarmGameTime = Long.MIN_VALUE;

    private ArenaManager() {
    }

    /**
     * True when the shared store holds a participant binding for the player, whatever dimension
     * the player is in right now.
     */
    public static boolean isInArena(ServerPlayer player) {
        return getSavedData(player.serverLevel()).getBinding(player.getUUID()) != null;
    }

    /**
     * True when the shared store holds a spectator binding for the player, whatever dimension they
     * are in.
     */
    public static boolean isSpectating(ServerPlayer player) {
        return getSavedData(player.serverLevel()).getSpectatorBinding(player.getUUID()) != null;
    }

    /**
     * Handles stepping onto an entry block: after the guard checks, either returns an already
     * bound player to their instance or binds them to the next trainer on their route, queues the
     * following arena, teleports them and spawns the trainer.
     */
    public static void handleEntryTrigger(ServerPlayer player, BlockPos entryPos) {
        long startedAt = System.nanoTime();
        // The cooldown check runs first and stamps a new 1500 ms expiry on each call that is not
        // already on cooldown, so an attempt refused by a later check below still starts the
        // cooldown.
        if (isOnCooldown(player.getUUID(), ENTRY_TRIGGER_COOLDOWNS)) {
            return;
        }
        // A player who was just returned onto this block is standing on it; without this check
        // that same contact would send them back into the arena.
        if (isEntryTriggerDisarmed(player, entryPos)) {
            logArenaDebug(
                    "Entry trigger ignored for {} because entry block {} is still disarmed",
                    playerName(player),
                    entryPos
            );
            return;
        }
        if (ArenaRoutingService.isPlayerInBattle(player)) {
            player.sendSystemMessage(Component.translatable("message.cobblemonrealms.arena.entry.blocked_battle"));
            return;
        }
        // Arena dimensions must be ready before anything is bound or teleported, so no binding is
        // left pointing at a level that does not exist yet.
        if (!RealmsWorldManager.isArenaSystemReady(player.getServer())) {
            player.sendSystemMessage(Component.translatable("message.cobblemonrealms.arena.entry.spawn_not_ready"));
            return;
        }

        // A player already bound is only moved back into their instance; no new route is resolved
        // and no trainer spawn is attempted on this path.
        if (isInArena(player)) {
            teleportPlayerToBoundInstance(player);
            return;
        }

        // The route chooses the trainer; the arena type then follows from the trainer id, falling
        // back to DEFAULT when the resolver has no match.
        String trainerId = ArenaRoutingService.resolveNextTrainerId(player).orElse(null);
        if (trainerId == null) {
            player.sendSystemMessage(Component.translatable("message.cobblemonrealms.arena.entry.no_route"));
            return;
        }

        ArenaType arenaType = ArenaTypeResolver.resolve(trainerId).orElse(ArenaType.DEFAULT);
        LOGGER.info("{} Entry trigger accepted for player={} trainer={} type={} origin={} dim={}", ARENA_LOG_PREFIX, playerName(player), trainerId, arenaType, entryPos, player.level().dimension().location());
        // Origin is the block above the entry block, so leaving puts the player standing on the
        // entry block, which leaveArena then disarms.
        bindPlayerToTrainer(player, trainerId, arenaType, entryPos.above());
        // The room number is computed after binding, so the player's instance already exists and
        // is counted among the same-type classic instances.
        player.sendSystemMessage(Component.translatable(
                "message.cobblemonrealms.arena.entry.preparing",
                trainerDisplayName(trainerId),
                displayEnumName(arenaType.name()),
                Integer.toString(resolveRoomNumber(getSavedData(player.serverLevel()), playerArenaInstanceId(player.getUUID(), trainerId)))
        ));
        // The following trainer's instance is created and queued for prewarm before this teleport,
        // so its slot can be built in the background while this fight runs.
        prepareNextArena(player, trainerId);
        // Both steps must succeed for the entered message here; when the summoned trainer cannot
        // be found yet, tick sends that message later or reports failure.
        if (teleportPlayerToBoundInstance(player) && ensureTrainerSpawned(player)) {
            player.sendSystemMessage(Component.translatable("message.cobblemonrealms.arena.entry.entered", trainerDisplayName(trainerId)));
        }
        logArenaDuration("handleEntryTrigger", startedAt, "player=" + playerName(player) + ", trainer=" + trainerId + ", type=" + arenaType);
    }

    public static void handleExitTrigger(ServerPlayer player) {
        if (isOnCooldown(player.getUUID(), EXIT_TRIGGER_COOLDOWNS)) {
            return;
        }

        // Spectators may leave at any time, even during a battle; participants are blocked below
        // while in battle.
        if (isSpectating(player)) {
            leaveSpectating(player, true);
            return;
        }

        if (!isInArena(player)) {
            player.sendSystemMessage(Component.translatable("message.cobblemonrealms.arena.exit.not_in_arena"));
            return;
        }
        if (ArenaRoutingService.isPlayerInBattle(player)) {
            player.sendSystemMessage(Component.translatable("message.cobblemonrealms.arena.exit.blocked_battle"));
            return;
        }

        if (leaveArena(player)) {
            player.sendSystemMessage(Component.translatable("message.cobblemonrealms.arena.exit.left"));
        }
    }

    /**
     * Instance id is trainer id plus player UUID, so each player has at most one instance per
     * trainer and binding again reuses it; a record is only created when none exists. A CREATING
     * record is promoted to ACTIVE and other states are left alone. The binding stores the
     * player's current dimension and the given origin, which leaveArena later uses for the return
     * trip.
     */
    public static void bindPlayerToTrainer(ServerPlayer player, String trainerId, ArenaType arenaType, BlockPos originPos) {
        long startedAt = System.nanoTime();
        ServerLevel level = player.serverLevel();
        ArenaSavedData data = getSavedData(level);
        String instanceId = playerArenaInstanceId(player.getUUID(), trainerId);
        ArenaInstanceRecord record = data.getInstance(instanceId);
        if (record == null) {
            record = data.createInstance(instanceId, trainerId, arenaType);
            LOGGER.debug("{} Created arena instance instance={} trainer={} type={} region={}", ARENA_LOG_PREFIX, instanceId, trainerId, arenaType, record.regionIndex());
        }
        record.addPlayer(player.getUUID());
        if (record.state() == ArenaInstanceState.CREATING) {
            record.setState(ArenaInstanceState.ACTIVE);
        }

        data.bindPlayer(new ArenaPlayerBinding(player.getUUID(), instanceId, player.level().dimension(), originPos));
        data.markDirty();
        logArenaDuration("bindPlayerToTrainer", startedAt, "player=" + playerName(player) + ", instance=" + instanceId + ", trainer=" + trainerId + ", region=" + record.regionIndex());
    }

    /**
     * Discards all queued prewarm work and starts over with only ROCK slot 0; clearing the
     * timestamp lets that task run on the first tick the arena system reports ready.
     */
    public static void prewarmArenaTypes(MinecraftServer server) {
        LOGGER.info("{} Resetting prewarm queue and seeding first arena generation", ARENA_LOG_PREFIX);
        synchronized (PREWARM_QUEUE) {
            PREWARM_QUEUE.clear();
            PREWARM_KEYS.clear();
            enqueuePrewarm(ArenaType.ROCK, 0);
        }
        lastPrewarmGameTime = Long.MIN_VALUE;
    }

    /**
     * Returns false when there is no server, binding, record or arena level, and true after a
     * classic teleport. PvP records return true without moving the player, since PvP joins
     * teleport through teleportPlayerToArenaPosition instead.
     */
    public static boolean teleportPlayerToBoundInstance(ServerPlayer player) {
        long startedAt = System.nanoTime();
        MinecraftServer server = player.getServer();
        if (server == null) {
            return false;
        }

        ArenaSavedData data = getSavedData(player.serverLevel());
        ArenaPlayerBinding binding = data.getBinding(player.getUUID());
        if (binding == null) {
            return false;
        }

        ArenaInstanceRecord record = data.getInstance(binding.instanceId());
        if (record == null) {
            return false;
        }
        if (record.mode() != ArenaInstanceMode.CLASSIC) {
            return true;
        }

        ServerLevel arenaLevel = ArenaDimensionManager.getLevel(server, record.arenaType());
        if (arenaLevel == null) {
            player.sendSystemMessage(Component.translatable("message.cobblemonrealms.arena.entry.dimension_unavailable"));
            return false;
        }

        // The slot template is placed, if needed, before the spawn point is computed and the pad
        // is built on it.
        BlockPos anchor = ArenaDimensionManager.anchorForSlot(record.regionIndex());
        ArenaTemplatePlacer.ensurePlaced(arenaLevel, anchor, record.arenaType(), record.regionIndex(), data);
        BlockPos spawnPos = anchor.offset(record.arenaType().playerSpawnOffset());

        // The chunk must be loaded before ensureSpawnPad reads and writes the blocks there.
        ensureChunkLoaded(arenaLevel, spawnPos);
        ensureSpawnPad(arenaLevel, spawnPos);

        // Adding 0.5 to X and Z centres the player on the block; clearing fall distance stops the
        // fall built up before the teleport from being applied on landing.
        player.teleportTo(arenaLevel, spawnPos.getX() + 0.5D, spawnPos.getY(), spawnPos.getZ() + 0.5D, player.getYRot(), player.getXRot());
        player.fallDistance = 0.0F;
        // Arena dimensions are kept in adventure mode; syncArenaPlayerGameModes re-applies it
        // every 20 ticks for anyone who changed it.
        player.setGameMode(GameType.ADVENTURE);
        ArenaDimensionManager.syncWorldBorder(player);
        logArenaDuration("teleportPlayerToBoundInstance", startedAt, "player=" + playerName(player) + ", instance=" + binding.instanceId() + ", trainer=" + record.trainerId() + ", type=" + record.arenaType() + ", region=" + record.regionIndex() + ", target=" + spawnPos);
        return true;
    }

    /**
     * Finds or summons the trainer for the player's bound instance. The order is: tracked trainer,
     * otherwise the summon command, then the tracked lookup again, then a scan of the whole
     * region. If every step misses, a deferred lookup is scheduled and false is returned.
     */
    public static boolean ensureTrainerSpawned(ServerPlayer player) {
        long startedAt = System.nanoTime();
        MinecraftServer server = player.getServer();
        if (server == null) {
            return false;
        }

        ArenaSavedData data = getSavedData(player.serverLevel());
        ArenaPlayerBinding binding = data.getBinding(player.getUUID());
        if (binding == null) {
            return false;
        }

        ArenaInstanceRecord record = data.getInstance(binding.instanceId());
        if (record == null) {
            return false;
        }

        ServerLevel arenaLevel = ArenaDimensionManager.getLevel(server, record.arenaType());
        if (arenaLevel == null) {
            return false;
        }

        BlockPos anchor = ArenaDimensionManager.anchorForSlot(record.regionIndex());
        ArenaTemplatePlacer.ensurePlaced(arenaLevel, anchor, record.arenaType(), record.regionIndex(), data);

        TrainerMob existingTrainer = findTrackedTrainer(arenaLevel, record);
        if (existingTrainer != null) {
            // A reused trainer gets invulnerability, persistence, home position and origin player
            // applied again, with the current player as origin.
            applyArenaTrainerProperties(existingTrainer, player.getUUID(), anchor.offset(record.arenaType().trainerSpawnOffset()));
            logArenaDuration("ensureTrainerSpawned", startedAt, "trainer reused trainerId=" + record.trainerId() + ", player=" + playerName(player) + ", region=" + record.regionIndex());
            return true;
        }

        BlockPos requestedSpawnPos = anchor.offset(record.arenaType().trainerSpawnOffset());
        ensureChunkLoaded(arenaLevel, requestedSpawnPos);
        ensureSpawnPad(arenaLevel, requestedSpawnPos);
        logTrainerSpawnContext(arenaLevel, requestedSpawnPos, record.trainerId());

        TrainerMob trainerMob = spawnTrainerWithRctCommand(player, arenaLevel, record.trainerId(), requestedSpawnPos);
        if (trainerMob == null) {
            trainerMob = findTrackedTrainer(arenaLevel, record);
        }
        if (trainerMob == null) {
            trainerMob = findTrainerInArenaRegion(arenaLevel, record);
        }
        // The summoned trainer may not be visible yet; tick keeps looking for 60 ticks before
        // telling the player the spawn failed.
        if (trainerMob == null) {
            schedulePendingTrainerResolution(server, player, record);
            LOGGER.warn("{} Trainer summon unresolved for trainer={} player={} region={} pos={}, deferring resolution for {} ticks", ARENA_LOG_PREFIX, record.trainerId(), playerName(player), record.regionIndex(), requestedSpawnPos, TRAINER_SUMMON_RESOLUTION_TICKS);
            return false;
        }

        // Clears any earlier deferred lookup so tick does not later send a second entered or
        // failed message for this instance.
        PENDING_TRAINER_RESOLUTIONS.remove(record.instanceId());
        applyArenaTrainerProperties(trainerMob, player.getUUID(), requestedSpawnPos);
        // The UUID is stored so later lookups can fetch the entity directly instead of scanning.
        record.setTrainerEntityUuid(trainerMob.getUUID());
        data.markDirty();
        LOGGER.info("{} Spawned trainer={} region={} pos={} player={}", ARENA_LOG_PREFIX, record.trainerId(), record.regionIndex(), requestedSpawnPos, playerName(player));
        logArenaDuration("ensureTrainerSpawned", startedAt, "trainer spawned trainerId=" + record.trainerId() + ", player=" + playerName(player) + ", region=" + record.regionIndex());
        return true;
    }

    /**
     * Runs once per server tick. Cheap work runs every call; the rest runs when the tick count is
     * a multiple of its interval, so at tick 200 all of the 10, 20, 100 and 200 intervals fire
     * together, while at tick 30 only the external-leave check does.
     */
    public static void tick(MinecraftServer server) {
        ServerLevel overworld = server.overworld();
        if (overworld == null) {
            return;
        }

        int now = server.getTickCount();
        // GUI grants and trigger cooldowns use wall-clock milliseconds; the tick count is only
        // used for intervals and pending trainer deadlines.
        pruneGuiAuthorizations(System.currentTimeMillis());
        // Runs every tick so a player who steps off their entry block can trigger it again right
        // away.
        rearmEntryTriggers(server);
        if (now % DIMENSION_RULE_SYNC_INTERVAL_TICKS == 0) {
            ArenaDimensionManager.enforceWorldBorders(server);
        }
        ArenaAtmosphereController.tick(server);
        // Read straight from the overworld, the same store getSavedData resolves for any level.
        ArenaSavedData data = ArenaSavedData.get(overworld);
        // Runs every tick, not on an interval, so a falling player is caught as soon as they drop
        // below the threshold.
        rescuePlayersFromArenaVoid(server, data);
        if (now % PLAYER_MAINTENANCE_INTERVAL_TICKS == 0) {
            syncArenaPlayerGameModes(server);
            rescueOrphanArenaPlayers(server, data);
        }
        if (now % EXTERNAL_LEAVE_CHECK_INTERVAL_TICKS == 0) {
            handleExternalArenaLeaves(server, data);
        }
        // Builds at most one queued slot per call, further limited by game time.
        processPrewarmQueue(server, overworld, data);
        boolean runTrainerStateChecks = now % TRAINER_STATE_CHECK_INTERVAL_TICKS == 0;
        boolean runEmptyCleanup = now % EMPTY_INSTANCE_CLEANUP_INTERVAL_TICKS == 0;
        boolean dirty = false;
        List<String> instancesToRemove = new ArrayList<>();

        // Iterates a snapshot and collects removals for after the loop, so the store's instance
        // collection is not changed while it is being walked.
        for (ArenaInstanceRecord record : List.copyOf(data.getInstances())) {
            // Empty instances are handled only on cleanup ticks and occupied ones only on
            // trainer-check ticks, so one record never goes through both branches in the same
            // pass.
            if (record.isEmpty()) {
                if (!runEmptyCleanup) {
                    continue;
                }
                // Dropping the pending lookup here means no entered or failed message is sent for
                // an instance nobody is in any more.
                boolean hadPendingResolution = PENDING_TRAINER_RESOLUTIONS.remove(record.instanceId()) != null;
                // Entity cleanup runs when leaveArena or a void rescue asked for it, when the
                // record has not reached REUSABLE yet, when it still tracks a trainer entity, or
                // when a summon lookup was still pending.
                if (record.pendingCleanupRequested()
                        || record.state() != ArenaInstanceState.REUSABLE
                        || record.hasTrackedTrainerEntity()
                        || hadPendingResolution) {
                    cleanupInstance(server, record);
                    dirty = true;
                }
                if (record.state() != ArenaInstanceState.REUSABLE) {
                    record.setState(ArenaInstanceState.REUSABLE);
                    dirty = true;
                }
                // Checked after the state is forced to REUSABLE, so a classic record with no
                // spectators and no bindings is removed in the same pass that cleaned it.
                if (shouldRemoveEmptyClassicInstance(data, record)) {
                    instancesToRemove.add(record.instanceId());
                    dirty = true;
                }
                continue;
            }

            if (!runTrainerStateChecks) {
                continue;
            }

            // PvP rooms have no trainer to track; an occupied room is simply held at ACTIVE.
            if (record.mode() == ArenaInstanceMode.PVP) {
                if (record.state() != ArenaInstanceState.ACTIVE) {
                    LOGGER.info("{} Arena state change instance={} region={} type={} mode={} {} -> {}", ARENA_LOG_PREFIX, record.instanceId(), record.regionIndex(), record.arenaType(), record.mode(), record.state(), ArenaInstanceState.ACTIVE);
                    record.setState(ArenaInstanceState.ACTIVE);
                    dirty = true;
                }
                continue;
            }

            ServerLevel arenaLevel = ArenaDimensionManager.getLevel(server, record.arenaType());
            if (arenaLevel == null) {
                continue;
            }

            BlockPos anchor = ArenaDimensionManager.anchorForSlot(record.regionIndex());
            TrainerMob trainerMob = findTrackedTrainer(arenaLevel, record);
            // The fallback scan covers the whole region; a trainer found that way gets its
            // properties applied with the first listed player as origin, and any pending lookup
            // then resolves with the entered message.
            if (trainerMob == null) {
                trainerMob = findTrainerInArenaRegion(arenaLevel, record);
                if (trainerMob != null) {
                    UUID originPlayer = record.playerIds().stream().findFirst().orElse(null);
                    applyArenaTrainerProperties(trainerMob, originPlayer, anchor.offset(record.arenaType().trainerSpawnOffset()));
                    resolvePendingTrainerResolution(server, record);
                } else {
                    // No trainer anywhere: once the 60-tick window has passed, the waiting player
                    // is told the spawn failed.
                    flushPendingTrainerFailure(server, record);
                }
            } else {
                resolvePendingTrainerResolution(server, record);
            }
            // State rules: with no trainer, COMPLETED stays COMPLETED and anything else becomes
            // ACTIVE; a trainer in battle gives IN_BATTLE; one neither defeated nor exhausted
            // gives ACTIVE; a defeated or exhausted one gives COMPLETED.
            ArenaInstanceState nextState;
            if (trainerMob == null) {
                nextState = record.state() == ArenaInstanceState.COMPLETED
                        ? ArenaInstanceState.COMPLETED
                        : ArenaInstanceState.ACTIVE;
            } else if (trainerMob.isInBattle()) {
                // Properties are applied again on each check so the home position stays on this
                // slot's trainer spawn point; the trainer's own origin player is kept.
                applyArenaTrainerProperties(trainerMob, trainerMob.getOriginPlayer(), anchor.offset(record.arenaType().trainerSpawnOffset()));
                nextState = ArenaInstanceState.IN_BATTLE;
            } else if (!trainerMob.wasDefeated() && !trainerMob.wasExhausted()) {
                applyArenaTrainerProperties(trainerMob, trainerMob.getOriginPlayer(), anchor.offset(record.arenaType().trainerSpawnOffset()));
                nextState = ArenaInstanceState.ACTIVE;
            } else {
                nextState = ArenaInstanceState.COMPLETED;
            }

            if (record.state() != nextState) {
                LOGGER.info("{} Arena state change instance={} trainer={} region={} type={} mode={} {} -> {}", ARENA_LOG_PREFIX, record.instanceId(), record.trainerId(), record.regionIndex(), record.arenaType(), record.mode(), record.state(), nextState);
                record.setState(nextState);
                dirty = true;
            }
        }

        // Only the empty-cleanup branch adds ids here, and removal waits until the loop has
        // finished.
        for (String instanceId : instancesToRemove) {
            data.removeInstance(instanceId);
            LOGGER.debug("{} Removed empty classic arena instance={} from saved data", ARENA_LOG_PREFIX, instanceId);
        }

        // One markDirty covers every change made in this pass.
        if (dirty) {
            data.markDirty();
        }
    }

    /**
     * Forces adventure mode on anyone in an arena dimension, bound or not; called every 20 ticks
     * from tick.
     */
    private static void syncArenaPlayerGameModes(MinecraftServer server) {
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (!ArenaDimensionManager.isArenaDimension(player.serverLevel())) {
                continue;
            }
            if (player.gameMode.getGameModeForPlayer() != GameType.ADVENTURE) {
                player.setGameMode(GameType.ADVENTURE);
            }
        }
    }

    /**
     * Sends a bound player to their return destination and releases their place in the instance.
     * Returns false, with the binding left in place, when there is no binding, no server or no
     * level to return to. The teleport comes before the disarm check because that check reads the
     * block under the player's new position.
     */
    public static boolean leaveArena(ServerPlayer player) {
        long startedAt = System.nanoTime();
        ArenaSavedData data = getSavedData(player.serverLevel());
        ArenaPlayerBinding binding = data.getBinding(player.getUUID());
        if (binding == null) {
            return false;
        }

        MinecraftServer server = player.getServer();
        if (server == null) {
            return false;
        }

        ReturnDestination returnDestination = resolveReturnDestination(server, binding.originDimension(), binding.originPos());
        ServerLevel targetLevel = returnDestination.level();
        if (targetLevel == null) {
            return false;
        }

        BlockPos returnPos = returnDestination.pos();
        ensureChunkLoaded(targetLevel, returnPos);

        // yOffset is 0 for a recorded origin and 1.0 for a fallback spawn in the overworld.
        player.teleportTo(targetLevel, returnPos.getX() + 0.5D, returnPos.getY() + returnDestination.yOffset(), returnPos.getZ() + 0.5D, player.getYRot(), player.getXRot());
        applyReturnGameMode(player, targetLevel);
        disarmEntryTriggerIfStandingOnEntryBlock(player);

        ArenaInstanceRecord record = data.getInstance(binding.instanceId());
        // When the last player leaves, entity cleanup is requested for the next cleanup tick,
        // spectators are sent home and the record becomes REUSABLE for reuse or removal.
        if (record != null) {
            record.removePlayer(player.getUUID());
            if (record.isEmpty()) {
                record.requestCleanup();
                returnSpectators(server, data, record);
                record.setState(ArenaInstanceState.REUSABLE);
                LOGGER.debug("{} Arena instance trainer={} region={} queued for cleanup", ARENA_LOG_PREFIX, record.trainerId(), record.regionIndex());
            }
        }

        // The binding is removed even when the record is missing, which also clears a binding left
        // pointing at a deleted instance.
        data.unbindPlayer(player.getUUID());
        data.markDirty();
        logArenaDuration("leaveArena", startedAt, "player=" + playerName(player) + ", instance=" + binding.instanceId() + ", trainer=" + (record != null ? record.trainerId() : "?") + ", return=" + returnPos);
        return true;
    }

    /**
     * Grants a 60-second PvP GUI authorization before telling the client to open the screen, then
     * sends the room list; request handlers can check or consume the grant through the methods
     * below.
     */
    public static void openPlayerVsPlayerGui(ServerPlayer player) {
        if (player == null || player.getServer() == null) {
            return;
        }
        PVP_GUI_AUTHORIZATIONS.put(player.getUUID(), System.currentTimeMillis() + GUI_AUTHORIZATION_TIMEOUT_MS);
        WalletNet.sendToClient(player, new CRCorePayloads.ArenaPvpOpenS2C());
        sendPlayerVsPlayerState(player);
    }

    /**
     * Builds the room list from the viewer's own unlocked arena types, so two players can see
     * different lists.
     */
    public static void sendPlayerVsPlayerState(ServerPlayer player) {
        if (player == null || player.getServer() == null) {
            return;
        }
        ArenaSavedData data = getSavedData(player.serverLevel());
        WalletNet.sendToClient(player, new CRCorePayloads.ArenaPvpStateS2C(buildPlayerVsPlayerEntries(player.getServer(), player, data)));
    }

    /**
     * Puts the player into the PvP room for the named arena type and returns whether they ended up
     * there. The id is upper-cased with Locale.ROOT and matched against ArenaType names, so "rock"
     * selects ROCK; unknown names, DEFAULT and locked types are refused with the same message.
     */
    public static boolean joinPlayerVsPlayerArena(ServerPlayer player, String arenaTypeId) {
        long startedAt = System.nanoTime();
        if (player == null || arenaTypeId == null || arenaTypeId.isBlank()) {
            return false;
        }
        if (ArenaRoutingService.isPlayerInBattle(player)) {
            player.sendSystemMessage(Component.translatable("message.cobblemonrealms.arena.pvp.blocked_battle"));
            return false;
        }

        ArenaType requestedType;
        try {
            requestedType = ArenaType.valueOf(arenaTypeId.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ignored) {
            player.sendSystemMessage(Component.translatable("message.cobblemonrealms.arena.pvp.unavailable"));
            return false;
        }

        if (requestedType == ArenaType.DEFAULT || !ArenaRoutingService.resolveUnlockedArenaTypes(player).contains(requestedType)) {
            player.sendSystemMessage(Component.translatable("message.cobblemonrealms.arena.pvp.unavailable"));
            return false;
        }

        ArenaSavedData data = getSavedData(player.serverLevel());
        ArenaPlayerBinding existingBinding = data.getBinding(player.getUUID());
        // Already bound to a PvP room of this type: the player is only teleported to the join
        // point again, with no second membership.
        if (existingBinding != null) {
            ArenaInstanceRecord existingRecord = data.getInstance(existingBinding.instanceId());
            if (existingRecord != null && existingRecord.mode() == ArenaInstanceMode.PVP && existingRecord.arenaType() == requestedType) {
                player.sendSystemMessage(Component.translatable(
                        "message.cobblemonrealms.arena.pvp.preparing_existing",
                        displayEnumName(requestedType.name()),
                        Integer.toString(resolveRoomNumber(data, existingRecord.instanceId()))
                ));
                if (teleportPlayerToArenaPosition(player, existingRecord, SPECTATOR_SPAWN_OFFSET, data)) {
                    player.sendSystemMessage(Component.translatable("message.cobblemonrealms.arena.pvp.joined"));
                    return true;
                }
                return false;
            }
            // Any other binding is ended first, which teleports the player to that binding's
            // return point; data is read again since the player's level changed, though
            // getSavedData resolves through the overworld.
            leaveArena(player);
            data = getSavedData(player.serverLevel());
        }
        if (isSpectating(player)) {
            leaveSpectating(player, false);
            data = getSavedData(player.serverLevel());
        }

        // Prefers an occupied room of the type, then any PvP room of the type, else a new one;
        // joiningExistingRoom only picks which message is sent.
        ArenaInstanceRecord record = findOrCreatePlayerVsPlayerInstance(data, requestedType);
        boolean joiningExistingRoom = !record.isEmpty();
        player.sendSystemMessage(Component.translatable(
                joiningExistingRoom ? "message.cobblemonrealms.arena.pvp.preparing_existing" : "message.cobblemonrealms.arena.pvp.preparing_new",
                displayEnumName(requestedType.name()),
                Integer.toString(resolveRoomNumber(data, record.instanceId()))
        ));
        record.addPlayer(player.getUUID());
        // REUSABLE is accepted here too, since an empty PvP room is reused rather than removed.
        if (record.state() == ArenaInstanceState.CREATING || record.state() == ArenaInstanceState.REUSABLE) {
            record.setState(ArenaInstanceState.ACTIVE);
        }
        // Origin is the player's position at this moment, which after an earlier leave is that
        // leave's return point.
        data.bindPlayer(new ArenaPlayerBinding(player.getUUID(), record.instanceId(), player.level().dimension(), player.blockPosition()));
        data.markDirty();
        // On a failed teleport the membership and binding added above are undone, so the store
        // does not point at a room the player never reached.
        if (!teleportPlayerToArenaPosition(player, record, SPECTATOR_SPAWN_OFFSET, data)) {
            record.removePlayer(player.getUUID());
            data.unbindPlayer(player.getUUID());
            data.markDirty();
            return false;
        }
        player.sendSystemMessage(Component.translatable("message.cobblemonrealms.arena.pvp.joined"));
        logArenaDuration("joinPlayerVsPlayerArena", startedAt, "player=" + playerName(player) + ", instance=" + record.instanceId() + ", type=" + requestedType + ", region=" + record.regionIndex());
        return true;
    }

    /**
     * Clears both GUI grants, then ends spectating and any participant binding, which moves the
     * player out of the arena before they disconnect.
     */
    public static void onPlayerLogout(ServerPlayer player) {
        clearGuiAuthorization(player == null ? null : player.getUUID());
        if (player == null) {
            return;
        }
        if (isSpectating(player)) {
            leaveSpectating(player, false);
        }
        if (isInArena(player)) {
            leaveArena(player);
        }
    }

    /**
     * Bindings are repaired first so the leave calls act only on records that exist; a player who
     * still has a valid binding is then sent to its return point instead of resuming the session.
     */
    public static void onPlayerLogin(ServerPlayer player) {
        if (player == null) {
            return;
        }
        sanitizePlayerArenaStateAfterLogin(player);
        if (isSpectating(player)) {
            leaveSpectating(player, false);
        }
        if (isInArena(player)) {
            leaveArena(player);
        }
    }

    /**
     * Checks without using up the grant; an expired grant is removed along the way.
     */
    public static boolean hasPlayerVsPlayerGuiAuthorization(ServerPlayer player) {
        return hasValidAuthorization(PVP_GUI_AUTHORIZATIONS, player);
    }

    public static boolean hasSpectateGuiAuthorization(ServerPlayer player) {
        return hasValidAuthorization(SPECTATE_GUI_AUTHORIZATIONS, player);
    }

    /**
     * Succeeds once per grant: a valid grant is removed and true returned, so a second call
     * returns false.
     */
    public static boolean consumePlayerVsPlayerGuiAuthorization(ServerPlayer player) {
        return consumeAuthorization(PVP_GUI_AUTHORIZATIONS, player);
    }

    public static boolean consumeSpectateGuiAuthorization(ServerPlayer player) {
        return consumeAuthorization(SPECTATE_GUI_AUTHORIZATIONS, player);
    }

    /**
     * Accepts null, so logout can call it before its own null check.
     */
    public static void clearGuiAuthorization(UUID playerId) {
        if (playerId == null) {
            return;
        }
        PVP_GUI_AUTHORIZATIONS.remove(playerId);
        SPECTATE_GUI_AUTHORIZATIONS.remove(playerId);
    }

    public static void clearAllGuiAuthorizations() {
        PVP_GUI_AUTHORIZATIONS.clear();
        SPECTATE_GUI_AUTHORIZATIONS.clear();
    }

    /**
     * A grant is valid while its expiry is strictly later than now. Expired entries are removed
     * with the two-argument remove, which deletes only if the stored value is still that expiry,
     * so a grant renewed in between is kept.
     */
    private static boolean hasValidAuthorization(Map<UUID, Long> authorizations, ServerPlayer player) {
        if (player == null) {
            return false;
        }
        UUID playerId = player.getUUID();
        Long expiresAt = authorizations.get(playerId);
        if (expiresAt == null) {
            return false;
        }
        if (expiresAt <= System.currentTimeMillis()) {
            authorizations.remove(playerId, expiresAt);
            return false;
        }
        return true;
    }

    /**
     * Returns true only for the caller whose remove actually deleted the entry, so two callers
     * racing on the same grant cannot both succeed.
     */
    private static boolean consumeAuthorization(Map<UUID, Long> authorizations, ServerPlayer player) {
        if (!hasValidAuthorization(authorizations, player)) {
            return false;
        }
        return authorizations.remove(player.getUUID()) != null;
    }

    /**
     * Drops grants whose expiry is at or before now; called from tick so grants that are never
     * checked do not pile up.
     */
    private static void pruneGuiAuthorizations(long now) {
        PVP_GUI_AUTHORIZATIONS.entrySet().removeIf(entry -> entry.getValue() <= now);
        SPECTATE_GUI_AUTHORIZATIONS.entrySet().removeIf(entry -> entry.getValue() <= now);
    }

    /**
     * Summons a trainer at any position in the player's current level without binding it or
     * recording it in any instance; the chunk, pad and context-logging steps match the arena path.
     */
    public static boolean debugSpawnTrainer(ServerPlayer player, String trainerId, BlockPos spawnPos) {
        if (player == null || trainerId == null || trainerId.isBlank()) {
            return false;
        }

        ServerLevel level = player.serverLevel();
        ensureChunkLoaded(level, spawnPos);
        ensureSpawnPad(level, spawnPos);
        logTrainerSpawnContext(level, spawnPos, trainerId);

        TrainerMob trainerMob = spawnTrainerWithRctCommand(player, level, trainerId, spawnPos);
        if (trainerMob == null) {
            LOGGER.warn("[CRCore] Debug spawn failed for trainer {} for player {} via summon command at {}", trainerId, player.getGameProfile().getName(), spawnPos);
            return false;
        }
        applyArenaTrainerProperties(trainerMob, player.getUUID(), spawnPos);
        LOGGER.debug("[CRCore] Debug spawned trainer {} at {}", trainerId, spawnPos);
        return true;
    }

    /**
     * Lists instances that have at least one player or spectator, ordered by region index. Returns
     * 0 only when there is no server or overworld, otherwise 1, including when the list is empty.
     */
    public static int sendDebugReport(CommandSourceStack source) {
        MinecraftServer server = source.getServer();
        if (server == null || server.overworld() == null) {
            return 0;
        }

        ArenaSavedData data = ArenaSavedData.get(server.overworld());
        List<ArenaInstanceRecord> records = data.getInstances().stream()
                .filter(record -> !record.isEmpty() || !record.spectatorIds().isEmpty())
                .sorted(Comparator.comparingInt(ArenaInstanceRecord::regionIndex))
                .toList();

        source.sendSuccess(() -> Component.literal("[CRCore][Arena] Debug report"), false);
        source.sendSuccess(() -> Component.literal("Active instances: " + records.size()), false);
        if (records.isEmpty()) {
            source.sendSuccess(() -> Component.literal("No active arena instances."), false);
            return 1;
        }

        for (ArenaInstanceRecord record : records) {
            // One line per instance, for example "#3 | type=Rock | mode=CLASSIC | room=1 |
            // state=League Match | players=[name] | spectators=[-]"; Locale.ROOT keeps number
            // formatting independent of the server locale.
            String line = String.format(
                    Locale.ROOT,
                    "#%d | type=%s | mode=%s | room=%d | state=%s | players=[%s] | spectators=[%s]",
                    record.regionIndex(),
                    displayEnumName(record.arenaType().name()),
                    record.mode().name(),
                    resolveRoomNumber(data, record.instanceId()),
                    describeArenaState(record),
                    joinedNames(server, record.playerIds()),
                    joinedNames(server, record.spectatorIds())
            );
            source.sendSuccess(() -> Component.literal(line), false);
        }
        return 1;
    }

    /**
     * Rebuilds the template in every slot held by any saved instance of the type, occupied or not.
     * Returns 1 only when at least one forceRebuild returned true, 0 when none did or when there
     * is no slot, level or server.
     */
    public static int regenerateArenaType(CommandSourceStack source, ArenaType arenaType) {
        MinecraftServer server = source.getServer();
        if (server == null || server.overworld() == null || arenaType == null) {
            return 0;
        }

        ArenaSavedData data = ArenaSavedData.get(server.overworld());
        ServerLevel arenaLevel = ArenaDimensionManager.getLevel(server, arenaType);
        if (arenaLevel == null) {
            source.sendFailure(Component.literal("[CRCore] Arena dimension unavailable for type " + arenaType.name()));
            return 0;
        }

        // LinkedHashSet removes repeated slot indexes while keeping first-seen order, so each slot
        // is rebuilt once.
        Set<Integer> slotIndexes = new LinkedHashSet<>();
        for (ArenaInstanceRecord record : data.getInstances()) {
            if (record.arenaType() == arenaType) {
                slotIndexes.add(record.regionIndex());
            }
        }

        if (slotIndexes.isEmpty()) {
            source.sendFailure(Component.literal("[CRCore] No existing arena slots found for type " + arenaType.name()));
            return 0;
        }

        int rebuilt = 0;
        for (int slotIndex : slotIndexes) {
            BlockPos anchor = ArenaDimensionManager.anchorForSlot(slotIndex);
            if (ArenaTemplatePlacer.forceRebuild(arenaLevel, anchor, arenaType, slotIndex, data)) {
                rebuilt++;
            }
        }

        data.markDirty();
        // The success lambda needs an effectively final copy of the counter.
        int rebuiltFinal = rebuilt;
        // The broadcast flag is set, so other operators also see the rebuild message.
        source.sendSuccess(() -> Component.literal("[CRCore] Rebuilt " + rebuiltFinal + " arena slot(s) for type " + arenaType.name()), true);
        return rebuilt > 0 ? 1 : 0;
    }

    /**
     * Grants a 60-second spectate GUI authorization, opens the screen on the client, then sends
     * the current list.
     */
    public static void openSpectateGui(ServerPlayer player) {
        if (player == null || player.getServer() == null) {
            return;
        }
        SPECTATE_GUI_AUTHORIZATIONS.put(player.getUUID(), System.currentTimeMillis() + GUI_AUTHORIZATION_TIMEOUT_MS);
        WalletNet.sendToClient(player, new CRCorePayloads.ArenaSpectateOpenS2C());
        sendSpectateState(player);
    }

    /**
     * Lists every occupied instance, classic or PvP, not filtered by the viewer's progress.
     */
    public static void sendSpectateState(ServerPlayer player) {
        if (player == null || player.getServer() == null) {
            return;
        }
        ArenaSavedData data = getSavedData(player.serverLevel());
        WalletNet.sendToClient(player, new CRCorePayloads.ArenaSpectateStateS2C(buildSpectateEntries(player.getServer(), data)));
    }

    /**
     * Puts a player who is not a participant into an occupied instance as a spectator, at
     * SPECTATOR_SPAWN_OFFSET from the slot anchor. Unlike the participant teleports, this path
     * does not call ensurePlaced for the slot template.
     */
    public static boolean spectateArena(ServerPlayer player, String instanceId) {
        long startedAt = System.nanoTime();
        if (player == null || instanceId == null || instanceId.isBlank()) {
            return false;
        }
        if (isInArena(player)) {
            player.sendSystemMessage(Component.translatable("message.cobblemonrealms.arena.spectate.blocked_in_arena"));
            return false;
        }

        MinecraftServer server = player.getServer();
        if (server == null) {
            return false;
        }

        ArenaSavedData data = getSavedData(player.serverLevel());
        ArenaInstanceRecord record = data.getInstance(instanceId);
        if (record == null || record.isEmpty()) {
            player.sendSystemMessage(Component.translatable("message.cobblemonrealms.arena.spectate.unavailable"));
            return false;
        }
        // Switching to another instance first sends the player home, so the new binding's origin
        // becomes that return point.
        if (isSpectating(player)) {
            leaveSpectating(player, false);
        }

        ServerLevel arenaLevel = ArenaDimensionManager.getLevel(server, record.arenaType());
        if (arenaLevel == null) {
            player.sendSystemMessage(Component.translatable("message.cobblemonrealms.arena.entry.dimension_unavailable"));
            return false;
        }

        BlockPos anchor = ArenaDimensionManager.anchorForSlot(record.regionIndex());
        BlockPos targetPos = anchor.offset(SPECTATOR_SPAWN_OFFSET);
        ensureChunkLoaded(arenaLevel, targetPos);
        ensureSpawnPad(arenaLevel, targetPos);

        // Membership and binding are written before the teleport, and both are needed: tick
        // reconciles the record from the binding, and spectator lists read the record.
        record.addSpectator(player.getUUID());
        data.bindSpectator(new ArenaSpectatorBinding(player.getUUID(), instanceId, player.level().dimension(), player.blockPosition()));
        data.markDirty();

        player.teleportTo(arenaLevel, targetPos.getX() + 0.5D, targetPos.getY(), targetPos.getZ() + 0.5D, player.getYRot(), player.getXRot());
        player.fallDistance = 0.0F;
        player.setGameMode(GameType.ADVENTURE);
        ArenaDimensionManager.syncWorldBorder(player);
        player.sendSystemMessage(Component.translatable("message.cobblemonrealms.arena.spectate.joined", trainerDisplayName(record.trainerId())));
        player.sendSystemMessage(Component.translatable("message.cobblemonrealms.arena.spectate.hint_leave"));
        logArenaDuration("spectateArena", startedAt, "player=" + playerName(player) + ", instance=" + instanceId + ", trainer=" + record.trainerId() + ", region=" + record.regionIndex());
        return true;
    }

    /**
     * Returns false with nothing changed when there is no spectator binding or server. The
     * record's spectator entry is removed before the return level is resolved. notifyPlayer only
     * controls the chat message; internal callers pass false when another message follows.
     */
    public static boolean leaveSpectating(ServerPlayer player, boolean notifyPlayer) {
        long startedAt = System.nanoTime();
        ArenaSavedData data = getSavedData(player.serverLevel());
        ArenaSpectatorBinding binding = data.getSpectatorBinding(player.getUUID());
        if (binding == null) {
            return false;
        }

        MinecraftServer server = player.getServer();
        if (server == null) {
            return false;
        }

        ArenaInstanceRecord record = data.getInstance(binding.instanceId());
        if (record != null) {
            record.removeSpectator(player.getUUID());
        }

        ReturnDestination returnDestination = resolveReturnDestination(server, binding.originDimension(), binding.originPos());
        ServerLevel targetLevel = returnDestination.level();
        if (targetLevel == null) {
            return false;
        }

        BlockPos returnPos = returnDestination.pos();
        ensureChunkLoaded(targetLevel, returnPos);
        player.teleportTo(targetLevel, returnPos.getX() + 0.5D, returnPos.getY() + returnDestination.yOffset(), returnPos.getZ() + 0.5D, player.getYRot(), player.getXRot());
        applyReturnGameMode(player, targetLevel);
        data.unbindSpectator(player.getUUID());
        data.markDirty();
        if (notifyPlayer) {
            player.sendSystemMessage(Component.translatable("message.cobblemonrealms.arena.spectate.left"));
        }
        logArenaDuration("leaveSpectating", startedAt, "player=" + playerName(player) + ", instance=" + binding.instanceId() + ", trainer=" + (record != null ? record.trainerId() : "?") + ", return=" + returnPos);
        return true;
    }

    /**
     * Removes entities inside the slot's region bounds through the record and clears the cleanup
     * request. When the arena level is unavailable it returns before clearing the request, so the
     * next cleanup tick tries again. The timing line is forced whenever entities were removed.
     */
    private static void cleanupInstance(MinecraftServer server, ArenaInstanceRecord record) {
        long startedAt = System.nanoTime();
        ServerLevel arenaLevel = ArenaDimensionManager.getLevel(server, record.arenaType());
        if (arenaLevel == null) {
            return;
        }

        PENDING_TRAINER_RESOLUTIONS.remove(record.instanceId());
        BlockPos anchor = ArenaDimensionManager.anchorForSlot(record.regionIndex());
        ArenaRegion region = new ArenaRegion(record.regionIndex(), anchor, ArenaDimensionManager.REGION_WIDTH, ArenaDimensionManager.REGION_HEIGHT);
        int removedEntities = record.cleanupEntities(arenaLevel, region.bounds());
        record.clearPendingCleanup();
        logArenaDuration("cleanupInstance", startedAt, "trainer=" + record.trainerId() + ", region=" + record.regionIndex() + ", type=" + record.arenaType() + ", removedEntities=" + removedEntities, removedEntities > 0);
    }

    /**
     * Extra Y added when returning to a fallback spawn: 1.0 in the overworld, 0.0 elsewhere.
     */
    private static double overworldReturnYOffset(ServerLevel level) {
        return level.dimension() == Level.OVERWORLD ? 1.0D : 0.0D;
    }

    /**
     * Fallback chain: the recorded origin when its dimension is loaded and not an arena dimension
     * (offset 0); else the realms world's default spawn; else the overworld's shared spawn; else a
     * null level, which makes callers return false. An origin recorded inside an arena dimension,
     * as can happen when a PvP join starts from there, skips straight to the realms spawn.
     */
    private static ReturnDestination resolveReturnDestination(MinecraftServer server, ResourceKey<Level> originDimension, BlockPos originPos) {
        if (server == null) {
            return new ReturnDestination(null, BlockPos.ZERO, 0.0D);
        }

        ServerLevel targetLevel = originDimension != null ? server.getLevel(originDimension) : null;
        if (targetLevel != null && !ArenaDimensionManager.isArenaDimension(targetLevel)) {
            return new ReturnDestination(targetLevel, originPos, 0.0D);
        }

        targetLevel = server.getLevel(RealmsWorldManager.REALMS_WORLD_KEY);
        if (targetLevel != null) {
            return new ReturnDestination(targetLevel, RealmsWorldManager.DEFAULT_SPAWN, overworldReturnYOffset(targetLevel));
        }

        targetLevel = server.overworld();
        if (targetLevel != null) {
            return new ReturnDestination(targetLevel, targetLevel.getSharedSpawnPos(), overworldReturnYOffset(targetLevel));
        }

        return new ReturnDestination(null, BlockPos.ZERO, 0.0D);
    }

    /**
     * The realms world is kept in adventure mode; every other destination gets survival, whatever
     * mode the player had before entering.
     */
    private static void applyReturnGameMode(ServerPlayer player, ServerLevel targetLevel) {
        if (player == null || targetLevel == null) {
            return;
        }
        if (targetLevel.dimension() == RealmsWorldManager.REALMS_WORLD_KEY) {
            player.setGameMode(GameType.ADVENTURE);
        } else {
            player.setGameMode(GameType.SURVIVAL);
        }
    }

    /**
     * Catches players bound to an instance who are no longer in its arena level without having
     * gone through leaveArena, and runs the normal leave for them. The participant binding is
     * checked first; when it is acted on, the spectator binding waits for the next pass.
     */
    private static void handleExternalArenaLeaves(MinecraftServer server, ArenaSavedData data) {
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            ArenaPlayerBinding arenaBinding = data.getBinding(player.getUUID());
            if (arenaBinding != null && hasLeftArenaDimension(server, data, player, arenaBinding.instanceId())) {
                ArenaInstanceRecord record = data.getInstance(arenaBinding.instanceId());
                String expectedDimension = record != null
                        ? ArenaDimensionManager.dimensionId(record.arenaType())
                        : "missing";
                LOGGER.debug(
                        "{} External arena leave detected for player={} instance={} trainer={} expectedDimension={} currentDimension={}",
                        ARENA_LOG_PREFIX,
                        playerName(player),
                        arenaBinding.instanceId(),
                        record != null ? record.trainerId() : "missing",
                        expectedDimension,
                        player.level().dimension().location()
                );
                leaveArena(player);
                continue;
            }

            ArenaSpectatorBinding spectatorBinding = data.getSpectatorBinding(player.getUUID());
            if (spectatorBinding != null && hasLeftArenaDimension(server, data, player, spectatorBinding.instanceId())) {
                ArenaInstanceRecord record = data.getInstance(spectatorBinding.instanceId());
                LOGGER.debug(
                        "{} External spectate leave detected for player={} instance={} trainer={} currentDimension={}",
                        ARENA_LOG_PREFIX,
                        playerName(player),
                        spectatorBinding.instanceId(),
                        record != null ? record.trainerId() : "missing",
                        player.level().dimension().location()
                );
                leaveSpectating(player, false);
            }
        }
    }

    /**
     * Checks only players standing in an arena dimension. With no binding at all they go to the
     * hub; with a binding to a missing record, both bindings are dropped and they go to the hub;
     * otherwise missing membership in the record is restored.
     */
    private static void rescueOrphanArenaPlayers(MinecraftServer server, ArenaSavedData data) {
        boolean changed = false;
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (!ArenaDimensionManager.isArenaDimension(player.serverLevel())) {
                continue;
            }

            UUID playerId = player.getUUID();
            ArenaPlayerBinding arenaBinding = data.getBinding(playerId);
            ArenaSpectatorBinding spectatorBinding = data.getSpectatorBinding(playerId);
            if (arenaBinding == null && spectatorBinding == null) {
                LOGGER.warn(
                        "{} Orphan arena player detected for player={} dimension={}; rescuing to hub",
                        ARENA_LOG_PREFIX,
                        playerName(player),
                        player.level().dimension().location()
                );
                RealmsWorldManager.teleportHubSafely(player, 5.0D, true);
                continue;
            }

            if (arenaBinding != null) {
                ArenaInstanceRecord record = data.getInstance(arenaBinding.instanceId());
                if (record == null) {
                    LOGGER.warn(
                            "{} Missing arena instance for bound player={} instance={}; removing stale binding and rescuing to hub",
                            ARENA_LOG_PREFIX,
                            playerName(player),
                            arenaBinding.instanceId()
                    );
                    data.unbindPlayer(playerId);
                    // Both bindings go together, so the hub teleport does not leave a spectator
                    // binding that would trigger a second leave later.
                    if (spectatorBinding != null) {
                        data.unbindSpectator(playerId);
                        spectatorBinding = null;
                    }
                    changed = true;
                    RealmsWorldManager.teleportHubSafely(player, 5.0D, true);
                    continue;
                }

                // The binding exists but the record lost the player; adding them back keeps the
                // record from being treated as empty and cleaned while they are still inside.
                if (!record.hasPlayer(playerId)) {
                    record.addPlayer(playerId);
                    changed = true;
                    LOGGER.warn(
                            "{} Reconciled missing player membership for player={} instance={} trainer={}",
                            ARENA_LOG_PREFIX,
                            playerName(player),
                            arenaBinding.instanceId(),
                            record.trainerId()
                    );
                }
            }

            if (spectatorBinding != null) {
                ArenaInstanceRecord record = data.getInstance(spectatorBinding.instanceId());
                if (record == null) {
                    LOGGER.warn(
                            "{} Missing spectate instance for player={} instance={}; removing stale binding and rescuing to hub",
                            ARENA_LOG_PREFIX,
                            playerName(player),
                            spectatorBinding.instanceId()
                    );
                    data.unbindSpectator(playerId);
                    if (arenaBinding != null) {
                        data.unbindPlayer(playerId);
                    }
                    changed = true;
                    RealmsWorldManager.teleportHubSafely(player, 5.0D, true);
                    continue;
                }

                if (!record.hasSpectator(playerId)) {
                    record.addSpectator(playerId);
                    changed = true;
                    LOGGER.warn(
                            "{} Reconciled missing spectator membership for player={} instance={} trainer={}",
                            ARENA_LOG_PREFIX,
                            playerName(player),
                            spectatorBinding.instanceId(),
                            record.trainerId()
                    );
                }
            }
        }

        if (changed) {
            data.markDirty();
        }
    }

    /**
     * Only players in arena dimensions are tested, so low Y elsewhere is never touched.
     */
    private static void rescuePlayersFromArenaVoid(MinecraftServer server, ArenaSavedData data) {
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (!ArenaDimensionManager.isArenaDimension(player.serverLevel())) {
                continue;
            }
            if (player.getY() >= ARENA_VOID_RESCUE_Y_THRESHOLD) {
                continue;
            }
            rescuePlayerFromArenaVoid(server, data, player);
        }
    }

    /**
     * Drops spectator and participant state the way leaveSpectating and leaveArena would, but
     * sends the player to the hub instead of the recorded origin. Store changes come before the
     * teleport, and the disarm check after it, since that check reads the block under the new
     * position.
     */
    private static void rescuePlayerFromArenaVoid(MinecraftServer server, ArenaSavedData data, ServerPlayer player) {
        boolean changed = false;

        ArenaSpectatorBinding spectatorBinding = data.getSpectatorBinding(player.getUUID());
        if (spectatorBinding != null) {
            ArenaInstanceRecord spectatorRecord = data.getInstance(spectatorBinding.instanceId());
            if (spectatorRecord != null) {
                spectatorRecord.removeSpectator(player.getUUID());
            }
            data.unbindSpectator(player.getUUID());
            changed = true;
        }

        ArenaPlayerBinding arenaBinding = data.getBinding(player.getUUID());
        if (arenaBinding != null) {
            ArenaInstanceRecord record = data.getInstance(arenaBinding.instanceId());
            if (record != null) {
                record.removePlayer(player.getUUID());
                // Same emptying steps as leaveArena, so a room emptied by a fall is cleaned and
                // its spectators are sent home.
                if (record.isEmpty()) {
                    record.requestCleanup();
                    returnSpectators(server, data, record);
                    record.setState(ArenaInstanceState.REUSABLE);
                }
            }
            data.unbindPlayer(player.getUUID());
            changed = true;
        }

        if (changed) {
            data.markDirty();
        }

        LOGGER.warn(
                "{} Void rescue triggered for player={} dimension={} y={}",
                ARENA_LOG_PREFIX,
                playerName(player),
                player.level().dimension().location(),
                player.getY()
        );
        RealmsWorldManager.teleportHubSafely(player, HUB_VOID_RESCUE_Y_OFFSET, true);
        disarmEntryTriggerIfStandingOnEntryBlock(player);
    }

    /**
     * Compares level objects by identity against the level for the instance's arena type; a
     * missing record or a missing level both count as having left.
     */
    private static boolean hasLeftArenaDimension(MinecraftServer server, ArenaSavedData data, ServerPlayer player, String instanceId) {
        ArenaInstanceRecord record = data.getInstance(instanceId);
        if (record == null) {
            return true;
        }

        ServerLevel arenaLevel = ArenaDimensionManager.getLevel(server, record.arenaType());
        if (arenaLevel == null) {
            return true;
        }

        return player.serverLevel() != arenaLevel;
    }

    /**
     * First tries the stored entity UUID; if that entity is gone or dead, scans a 16 by 12 by 16
     * box around the trainer spawn point for a live trainer with the record's trainer id and
     * stores its UUID. When nothing matches, the stored UUID is cleared. The record is changed
     * here without calling markDirty.
     */
    private static TrainerMob findTrackedTrainer(ServerLevel level, ArenaInstanceRecord record) {
        UUID trainerUuid = record.trainerEntityUuid();
        if (trainerUuid != null) {
            Entity entity = level.getEntity(trainerUuid);
            if (entity instanceof TrainerMob trainerMob && trainerMob.isAlive()) {
                return trainerMob;
            }
        }

        BlockPos trainerSpawnPos = ArenaDimensionManager.anchorForSlot(record.regionIndex()).offset(record.arenaType().trainerSpawnOffset());
        for (TrainerMob trainerMob : level.getEntitiesOfClass(TrainerMob.class, trainerSearchBounds(trainerSpawnPos))) {
            if (record.trainerId().equals(trainerMob.getTrainerId()) && trainerMob.isAlive()) {
                record.setTrainerEntityUuid(trainerMob.getUUID());
                return trainerMob;
            }
        }

        record.setTrainerEntityUuid(null);
        return null;
    }

    /**
     * Wider fallback than findTrackedTrainer: scans the whole region box and stores the first live
     * trainer with the matching id, but leaves the stored UUID as it is when nothing is found.
     */
    private static TrainerMob findTrainerInArenaRegion(ServerLevel level, ArenaInstanceRecord record) {
        BlockPos anchor = ArenaDimensionManager.anchorForSlot(record.regionIndex());
        ArenaRegion region = new ArenaRegion(record.regionIndex(), anchor, ArenaDimensionManager.REGION_WIDTH, ArenaDimensionManager.REGION_HEIGHT);
        for (TrainerMob trainerMob : level.getEntitiesOfClass(TrainerMob.class, region.bounds())) {
            if (record.trainerId().equals(trainerMob.getTrainerId()) && trainerMob.isAlive()) {
                record.setTrainerEntityUuid(trainerMob.getUUID());
                return trainerMob;
            }
        }
        return null;
    }

    /**
     * New PvP rooms get a random UUID in their id, so several rooms of the same type can exist;
     * the trainer id is "pvp_" plus the lower-case type name, for example "pvp_rock".
     */
    private static ArenaInstanceRecord findOrCreatePlayerVsPlayerInstance(ArenaSavedData data, ArenaType arenaType) {
        ArenaInstanceRecord existingActive = findPlayerVsPlayerInstance(data, arenaType, true);
        if (existingActive != null) {
            return existingActive;
        }

        ArenaInstanceRecord reusable = findPlayerVsPlayerInstance(data, arenaType, false);
        if (reusable != null) {
            return reusable;
        }

        String instanceId = "pvp:" + arenaType.name().toLowerCase(Locale.ROOT) + ":" + UUID.randomUUID();
        ArenaInstanceRecord record = data.createInstance(instanceId, "pvp_" + arenaType.name().toLowerCase(Locale.ROOT), arenaType, ArenaInstanceMode.PVP);
        LOGGER.info("{} Created PvP arena instance instance={} type={} region={}", ARENA_LOG_PREFIX, record.instanceId(), record.arenaType(), record.regionIndex());
        return record;
    }

    /**
     * Returns the first match in the store's iteration order; with requireOccupied false an empty
     * room also qualifies.
     */
    private static ArenaInstanceRecord findPlayerVsPlayerInstance(ArenaSavedData data, ArenaType arenaType, boolean requireOccupied) {
        return data.getInstances().stream()
                .filter(record -> record.mode() == ArenaInstanceMode.PVP)
                .filter(record -> record.arenaType() == arenaType)
                .filter(record -> !requireOccupied || !record.isEmpty())
                .findFirst()
                .orElse(null);
    }

    /**
     * One-based position of the instance among siblings of the same mode and type, sorted by
     * region index. For classic mode, empty siblings other than the target are skipped: with ROCK
     * instances in regions 4, 7 and 9, region 7 empty and the target in 9, the list is 4 and 9 and
     * the result is 2. Missing input or record gives 1.
     */
    private static int resolveRoomNumber(ArenaSavedData data, String instanceId) {
        if (data == null || instanceId == null || instanceId.isBlank()) {
            return 1;
        }

        ArenaInstanceRecord target = data.getInstance(instanceId);
        if (target == null) {
            return 1;
        }

        List<ArenaInstanceRecord> siblings = data.getInstances().stream()
                .filter(record -> record.mode() == target.mode())
                .filter(record -> record.arenaType() == target.arenaType())
                .filter(record -> target.mode() != ArenaInstanceMode.CLASSIC
                        || !record.isEmpty()
                        || record.instanceId().equals(instanceId))
                .sorted(Comparator.comparingInt(ArenaInstanceRecord::regionIndex))
                .toList();

        for (int i = 0; i < siblings.size(); i++) {
            if (siblings.get(i).instanceId().equals(instanceId)) {
                return i + 1;
            }
        }
        return 1;
    }

    /**
     * The switch has no default, so adding an ArenaInstanceState constant makes this fail to
     * compile until a label is chosen for it.
     */
    private static String describeArenaState(ArenaInstanceRecord record) {
        if (record == null) {
            return "Unknown";
        }
        if (record.mode() == ArenaInstanceMode.PVP) {
            return record.isEmpty() ? "Open" : "PvP In Progress";
        }
        return switch (record.state()) {
            case CREATING -> "Preparing";
            case ACTIVE -> "League Match";
            case IN_BATTLE -> "League Battle";
            case COMPLETED -> "Completed";
            case REUSABLE -> "Open";
        };
    }

    /**
     * Online players show by name, offline ones by UUID string; the LinkedHashSet keeps the
     * first-seen order and merges equal names; an empty set gives "-".
     */
    private static String joinedNames(MinecraftServer server, Set<UUID> playerIds) {
        Set<String> names = new LinkedHashSet<>();
        for (UUID playerId : playerIds) {
            ServerPlayer player = server.getPlayerList().getPlayer(playerId);
            names.add(player != null ? playerName(player) : playerId.toString());
        }
        return names.isEmpty() ? "-" : String.join(", ", names);
    }

    /**
     * One player reads as waiting, two as "A vs B", any other count as a number; the spectate list
     * only calls this for occupied rooms.
     */
    private static String describePvpParticipants(MinecraftServer server, ArenaInstanceRecord record) {
        List<String> names = record.playerIds().stream()
                .map(playerId -> {
                    ServerPlayer player = server.getPlayerList().getPlayer(playerId);
                    return player != null ? playerName(player) : playerId.toString();
                })
                .toList();
        if (names.size() == 1) {
            return names.get(0) + " is waiting for an opponent";
        }
        if (names.size() == 2) {
            return names.get(0) + " vs " + names.get(1);
        }
        return names.size() + " players are battling";
    }

    /**
     * -1 for PvP rooms or when no participant is online; otherwise the level cap of the first
     * online participant.
     */
    private static int resolveSpectateLevelCap(ArenaInstanceRecord record, List<ServerPlayer> activePlayers) {
        if (record.mode() == ArenaInstanceMode.PVP || activePlayers.isEmpty()) {
            return -1;
        }
        return ArenaRoutingService.resolvePlayerLevelCap(activePlayers.get(0));
    }

    /**
     * Resolves through the overworld whenever the server has one, so every dimension shares one
     * store; the given level is used only as a fallback.
     */
    private static ArenaSavedData getSavedData(ServerLevel level) {
        ServerLevel storageLevel = level.getServer().overworld();
        if (storageLevel == null) {
            storageLevel = level;
        }
        return ArenaSavedData.get(storageLevel);
    }

    /**
     * Repairs a player's bindings at login. A player with both bindings keeps only the participant
     * binding. Bindings whose records are gone are dropped. A player who logs in inside an arena
     * dimension with no valid binding left is sent to the hub.
     */
    private static void sanitizePlayerArenaStateAfterLogin(ServerPlayer player) {
        if (player.getServer() == null) {
            return;
        }

        ArenaSavedData data = getSavedData(player.serverLevel());
        UUID playerId = player.getUUID();
        boolean changed = false;

        ArenaPlayerBinding arenaBinding = data.getBinding(playerId);
        ArenaSpectatorBinding spectatorBinding = data.getSpectatorBinding(playerId);
        if (arenaBinding != null && spectatorBinding != null) {
            ArenaInstanceRecord spectatorRecord = data.getInstance(spectatorBinding.instanceId());
            if (spectatorRecord != null) {
                spectatorRecord.removeSpectator(playerId);
            }
            data.unbindSpectator(playerId);
            spectatorBinding = null;
            changed = true;
            LOGGER.warn("{} Player={} had both arena and spectator bindings on login; spectator binding was discarded", ARENA_LOG_PREFIX, playerName(player));
        }

        if (arenaBinding != null) {
            String instanceId = arenaBinding.instanceId();
            ArenaInstanceRecord record = data.getInstance(instanceId);
            if (record == null) {
                data.unbindPlayer(playerId);
                arenaBinding = null;
                changed = true;
                LOGGER.warn("{} Removed stale arena binding on login for player={} instance={} because the instance is missing", ARENA_LOG_PREFIX, playerName(player), instanceId);
            }
        }

        if (spectatorBinding != null) {
            String instanceId = spectatorBinding.instanceId();
            ArenaInstanceRecord record = data.getInstance(instanceId);
            if (record == null) {
                data.unbindSpectator(playerId);
                spectatorBinding = null;
                changed = true;
                LOGGER.warn("{} Removed stale spectator binding on login for player={} instance={} because the instance is missing", ARENA_LOG_PREFIX, playerName(player), instanceId);
            }
        }

        if (changed) {
            data.markDirty();
        }

        if (ArenaDimensionManager.isArenaDimension(player.serverLevel()) && arenaBinding == null && spectatorBinding == null) {
            LOGGER.warn("{} Player={} logged into an arena dimension without a valid binding; rescuing to hub", ARENA_LOG_PREFIX, playerName(player));
            RealmsWorldManager.teleportHubSafely(player, 5.0D, true);
        }
    }

    /**
     * Returns true while an unexpired stamp exists; otherwise stamps now plus 1500 ms and returns
     * false. A call at 10000 ms stores 11500, a call at 11000 is refused, and a call at 11500 is
     * accepted again, since the expiry must be strictly later than now.
     */
    private static boolean isOnCooldown(UUID playerId, Map<UUID, Long> cooldowns) {
        long now = System.currentTimeMillis();
        Long expiresAt = cooldowns.get(playerId);
        if (expiresAt != null && expiresAt > now) {
            return true;
        }
        cooldowns.put(playerId, now + BLOCK_TRIGGER_COOLDOWN_MS);
        return false;
    }

    /**
     * A stored entry for another dimension or block is stale: it is removed with the two-argument
     * remove and the trigger goes ahead.
     */
    private static boolean isEntryTriggerDisarmed(ServerPlayer player, BlockPos entryPos) {
        if (player == null || entryPos == null) {
            return false;
        }

        DisarmedArenaEntry disarmedEntry = DISARMED_ENTRY_TRIGGERS.get(player.getUUID());
        if (disarmedEntry == null) {
            return false;
        }
        if (disarmedEntry.matches(player.serverLevel(), entryPos)) {
            return true;
        }

        DISARMED_ENTRY_TRIGGERS.remove(player.getUUID(), disarmedEntry);
        return false;
    }

    /**
     * Disarms the entry block under the player's feet, or clears any disarm when the block below
     * is not an entry block; callers run it after teleporting the player.
     */
    private static void disarmEntryTriggerIfStandingOnEntryBlock(ServerPlayer player) {
        if (player == null) {
            return;
        }

        BlockPos standingPos = resolveStandingBlockPos(player);
        if (!(player.serverLevel().getBlockState(standingPos).getBlock() instanceof ArenaEntryBlock)) {
            DISARMED_ENTRY_TRIGGERS.remove(player.getUUID());
            return;
        }

        DISARMED_ENTRY_TRIGGERS.put(
                player.getUUID(),
                new DisarmedArenaEntry(player.level().dimension(), standingPos.immutable())
        );
    }

    /**
     * Releases a disarm once its player is offline or no longer standing on that block; works on a
     * copy of the entries so removal during the loop is allowed.
     */
    private static void rearmEntryTriggers(MinecraftServer server) {
        if (DISARMED_ENTRY_TRIGGERS.isEmpty()) {
            return;
        }

        for (Map.Entry<UUID, DisarmedArenaEntry> entry : List.copyOf(DISARMED_ENTRY_TRIGGERS.entrySet())) {
            ServerPlayer player = server.getPlayerList().getPlayer(entry.getKey());
            if (player == null) {
                DISARMED_ENTRY_TRIGGERS.remove(entry.getKey(), entry.getValue());
                continue;
            }
            if (!entry.getValue().matches(player.serverLevel(), resolveStandingBlockPos(player))) {
                DISARMED_ENTRY_TRIGGERS.remove(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * The block directly under the block position that holds the player's feet.
     */
    private static BlockPos resolveStandingBlockPos(ServerPlayer player) {
        return player.blockPosition().below();
    }

    /**
     * Sends online spectators home with a message and only unbinds offline ones, since those
     * cannot be teleported; each is also removed from the record.
     */
    private static void returnSpectators(MinecraftServer server, ArenaSavedData data, ArenaInstanceRecord record) {
        LOGGER.debug("{} Returning {} spectators for trainer={} region={}", ARENA_LOG_PREFIX, record.spectatorIds().size(), record.trainerId(), record.regionIndex());
        for (UUID spectatorId : record.spectatorIds()) {
            ServerPlayer spectator = server.getPlayerList().getPlayer(spectatorId);
            if (spectator != null) {
                leaveSpectating(spectator, true);
            } else {
                data.unbindSpectator(spectatorId);
            }
            record.removeSpectator(spectatorId);
        }
    }

    /**
     * One entry per occupied instance. Classic entries show the first online participant and the
     * trainer name; PvP entries show the participant summary and a fixed match label.
     */
    private static List<CRCorePayloads.ArenaSpectateEntry> buildSpectateEntries(MinecraftServer server, ArenaSavedData data) {
        List<CRCorePayloads.ArenaSpectateEntry> entries = new ArrayList<>();
        for (ArenaInstanceRecord record : data.getInstances()) {
            if (record.isEmpty()) {
                continue;
            }

            List<ServerPlayer> activePlayers = record.playerIds().stream()
                    .map(uuid -> server.getPlayerList().getPlayer(uuid))
                    .filter(Objects::nonNull)
                    .toList();
            ServerPlayer challenger = activePlayers.stream().findFirst().orElse(null);
            String challengerName = record.mode() == ArenaInstanceMode.PVP
                    ? describePvpParticipants(server, record)
                    : (challenger != null ? challenger.getGameProfile().getName() : "Unknown");
            String trainerName = record.mode() == ArenaInstanceMode.PVP
                    ? "PvP Match"
                    : trainerDisplayName(record.trainerId());

            entries.add(new CRCorePayloads.ArenaSpectateEntry(
                    record.instanceId(),
                    trainerName,
                    challengerName,
                    displayEnumName(record.arenaType().name()),
                    describeArenaState(record),
                    resolveRoomNumber(data, record.instanceId()) - 1,
                    resolveSpectateLevelCap(record, activePlayers),
                    record.spectatorIds().size()
            ));
        }
        return entries;
    }

    /**
     * One entry per unlocked arena type other than DEFAULT, each describing the occupied room of
     * that type or a new room. The last field marks the type of the viewer's next routed trainer.
     */
    private static List<CRCorePayloads.ArenaPvpEntry> buildPlayerVsPlayerEntries(MinecraftServer server, ServerPlayer viewer, ArenaSavedData data) {
        List<CRCorePayloads.ArenaPvpEntry> entries = new ArrayList<>();
        ArenaType nextType = ArenaRoutingService.resolveNextTrainerId(viewer)
                .flatMap(ArenaTypeResolver::resolve)
                .orElse(null);

        for (ArenaType arenaType : ArenaRoutingService.resolveUnlockedArenaTypes(viewer)) {
            if (arenaType == ArenaType.DEFAULT) {
                continue;
            }
            ArenaInstanceRecord activeRecord = findPlayerVsPlayerInstance(data, arenaType, true);
            // A flag in the entry is set when the room already has players.
            int playerCount = activeRecord != null ? activeRecord.playerIds().size() : 0;
            int spectatorCount = activeRecord != null ? activeRecord.spectatorIds().size() : 0;
            entries.add(new CRCorePayloads.ArenaPvpEntry(
                    arenaType.name(),
                    displayEnumName(arenaType.name()),
                    activeRecord != null ? describeArenaState(activeRecord) : "Open",
                    activeRecord != null ? "PvP Room " + resolveRoomNumber(data, activeRecord.instanceId()) : "New Room",
                    playerCount,
                    spectatorCount,
                    playerCount > 0,
                    arenaType == nextType
            ));
        }
        // Sorted by ArenaType declaration order, so the list order does not depend on the order
        // unlocked types were returned in.
        entries.sort(Comparator.comparingInt(entry -> ArenaType.valueOf(entry.arenaTypeId()).ordinal()));
        return entries;
    }

    /**
     * Creates an instance record for the trainer after the current one on this player's route and
     * queues its slot for prewarm. Nothing happens when the arena system is not ready, the route
     * has no next trainer or that instance already exists.
     */
    private static void prepareNextArena(ServerPlayer player, String currentTrainerId) {
        long startedAt = System.nanoTime();
        MinecraftServer server = player.getServer();
        if (server == null || !RealmsWorldManager.isArenaSystemReady(server)) {
            return;
        }

        String nextTrainerId = ArenaRoutingService.resolveTrainerAfter(player, currentTrainerId).orElse(null);
        if (nextTrainerId == null) {
            return;
        }

        ServerLevel overworld = server.overworld();
        if (overworld == null) {
            return;
        }

        ArenaSavedData data = ArenaSavedData.get(overworld);
        String nextInstanceId = playerArenaInstanceId(player.getUUID(), nextTrainerId);
        ArenaInstanceRecord nextRecord = data.getInstance(nextInstanceId);
        if (nextRecord != null) {
            return;
        }

        ArenaType nextArenaType = ArenaTypeResolver.resolve(nextTrainerId).orElse(ArenaType.DEFAULT);
        nextRecord = data.createInstance(nextInstanceId, nextTrainerId, nextArenaType);
        enqueuePrewarm(nextArenaType, nextRecord.regionIndex());
        LOGGER.info(
                "{} Queued lazy generation nextInstance={} nextTrainer={} type={} region={} triggeredByPlayer={} afterTrainer={}",
                ARENA_LOG_PREFIX,
                nextInstanceId,
                nextTrainerId,
                nextArenaType,
                nextRecord.regionIndex(),
                playerName(player),
                currentTrainerId
        );
        logArenaDuration("prepareNextArena", startedAt, "currentTrainer=" + currentTrainerId + ", nextInstance=" + nextInstanceId + ", nextTrainer=" + nextTrainerId + ", region=" + nextRecord.regionIndex());
    }

    /**
     * Takes at most one task per call and only when 100 game ticks have passed since the last one:
     * a task taken at game time 1000 holds the next back until 1100. The queue check, throttle and
     * poll run under one lock so two callers cannot take tasks in the same window.
     */
    private static void processPrewarmQueue(MinecraftServer server, ServerLevel overworld, ArenaSavedData data) {
        if (!RealmsWorldManager.isArenaSystemReady(server)) {
            return;
        }

        PrewarmTask nextTask;
        synchronized (PREWARM_QUEUE) {
            if (PREWARM_QUEUE.isEmpty()) {
                return;
            }

            long gameTime = overworld.getGameTime();
            if (lastPrewarmGameTime != Long.MIN_VALUE && gameTime - lastPrewarmGameTime < PREWARM_INTERVAL_TICKS) {
                return;
            }

            nextTask = PREWARM_QUEUE.pollFirst();
            lastPrewarmGameTime = gameTime;
        }
        if (nextTask == null) {
            return;
        }
        // The key is released as soon as the task is taken, so the same type and slot can be
        // queued again even if this build fails.
        PREWARM_KEYS.remove(nextTask.key());

        ServerLevel arenaLevel = ArenaDimensionManager.getLevel(server, nextTask.arenaType());
        if (arenaLevel == null) {
            LOGGER.warn("{} Prewarm target missing level for type={} slot={}", ARENA_LOG_PREFIX, nextTask.arenaType(), nextTask.slotIndex());
            return;
        }

        BlockPos anchor = ArenaDimensionManager.anchorForSlot(nextTask.slotIndex());
        long startedAt = System.nanoTime();
        LOGGER.info("{} Starting prewarm type={} slot={} anchor={} dimension={}", ARENA_LOG_PREFIX, nextTask.arenaType(), nextTask.slotIndex(), anchor, arenaLevel.dimension().location());
        // The anchor chunk is loaded before the template is placed there.
        ensureChunkLoaded(arenaLevel, anchor);
        ArenaTemplatePlacer.ensurePlaced(arenaLevel, anchor, nextTask.arenaType(), nextTask.slotIndex(), data);
        logArenaDuration("processPrewarmQueue", startedAt, "type=" + nextTask.arenaType() + ", slot=" + nextTask.slotIndex() + ", anchor=" + anchor);
    }

    /**
     * Resolves the store from the player's level and delegates to the four-argument form.
     */
    private static boolean teleportPlayerToArenaPosition(ServerPlayer player, ArenaInstanceRecord record, BlockPos relativeOffset) {
        return teleportPlayerToArenaPosition(player, record, relativeOffset, getSavedData(player.serverLevel()));
    }

    /**
     * Teleports the player to the anchor plus the offset in the record's arena level, placing the
     * slot template first if needed. Returns false on any null input or a missing level.
     */
    private static boolean teleportPlayerToArenaPosition(ServerPlayer player, ArenaInstanceRecord record, BlockPos relativeOffset, ArenaSavedData data) {
        long startedAt = System.nanoTime();
        MinecraftServer server = player.getServer();
        if (server == null || record == null || relativeOffset == null || data == null) {
            return false;
        }

        ServerLevel arenaLevel = ArenaDimensionManager.getLevel(server, record.arenaType());
        if (arenaLevel == null) {
            player.sendSystemMessage(Component.translatable("message.cobblemonrealms.arena.entry.dimension_unavailable"));
            return false;
        }

        BlockPos anchor = ArenaDimensionManager.anchorForSlot(record.regionIndex());
        ArenaTemplatePlacer.ensurePlaced(arenaLevel, anchor, record.arenaType(), record.regionIndex(), data);
        BlockPos targetPos = anchor.offset(relativeOffset);

        ensureChunkLoaded(arenaLevel, targetPos);
        ensureSpawnPad(arenaLevel, targetPos);
        player.teleportTo(arenaLevel, targetPos.getX() + 0.5D, targetPos.getY(), targetPos.getZ() + 0.5D, player.getYRot(), player.getXRot());
        player.fallDistance = 0.0F;
        player.setGameMode(GameType.ADVENTURE);
        ArenaDimensionManager.syncWorldBorder(player);
        logArenaDuration("teleportPlayerToArenaPosition", startedAt, "player=" + playerName(player) + ", trainer=" + record.trainerId() + ", region=" + record.regionIndex() + ", target=" + targetPos);
        return true;
    }

    /**
     * Loads the chunk only when needed; block coordinates shift right by 4 to chunk coordinates,
     * which rounds down for negatives, so X -17 falls in chunk -2.
     */
    private static void ensureChunkLoaded(ServerLevel level, BlockPos pos) {
        if (!level.isLoaded(pos)) {
            long startedAt = System.nanoTime();
            level.getChunk(pos.getX() >> 4, pos.getZ() >> 4);
            logArenaDuration("ensureChunkLoaded", startedAt, "dimension=" + level.dimension().location() + ", pos=" + pos + ", chunk=" + (pos.getX() >> 4) + "," + (pos.getZ() >> 4));
        }
    }

    /**
     * Records the UUIDs of matching trainers near the spawn point before the summon command, then
     * returns the first live match that was not there before. This keeps an older trainer with the
     * same id from being taken as the new one; null means none appeared in the search box.
     */
    private static TrainerMob spawnTrainerWithRctCommand(ServerPlayer player, ServerLevel level, String trainerId, BlockPos spawnPos) {
        long startedAt = System.nanoTime();
        Set<UUID> existingTrainerIds = captureTrainerIds(level, trainerId, spawnPos);
        // "execute in" makes the coordinates apply in the arena dimension even though the command
        // source is the player, who may still be elsewhere.
        String command = "execute in " + level.dimension().location() + " run rctmod trainer summon " + trainerId + " " + spawnPos.getX() + " " + spawnPos.getY() + " " + spawnPos.getZ();
        LOGGER.debug("{} Running trainer summon command trainer={} player={} dimension={} pos={}", ARENA_LOG_PREFIX, trainerId, playerName(player), level.dimension().location(), spawnPos);
        player.getServer().getCommands().performPrefixedCommand(
                player.createCommandSourceStack().withPermission(2).withSuppressedOutput(),
                command
        );

        TrainerMob trainerMob = findNewlySpawnedTrainer(level, trainerId, spawnPos, existingTrainerIds);
        if (trainerMob == null) {
            LOGGER.warn("{} Could not locate summoned trainer={} near {}", ARENA_LOG_PREFIX, trainerId, spawnPos);
            return null;
        }

        applyArenaTrainerProperties(trainerMob, player.getUUID(), spawnPos);
        logArenaDuration("spawnTrainerWithRctCommand", startedAt, "trainer=" + trainerId + ", player=" + playerName(player) + ", pos=" + spawnPos);
        return trainerMob;
    }

    /**
     * The deadline is in server ticks: scheduled at tick 1000, it expires at 1060. A later
     * schedule for the same instance replaces the earlier one.
     */
    private static void schedulePendingTrainerResolution(MinecraftServer server, ServerPlayer player, ArenaInstanceRecord record) {
        if (server == null || player == null || record == null) {
            return;
        }
        PENDING_TRAINER_RESOLUTIONS.put(
                record.instanceId(),
                new PendingTrainerResolution(player.getUUID(), server.getTickCount() + TRAINER_SUMMON_RESOLUTION_TICKS)
        );
    }

    /**
     * Removes the pending entry and sends the entered message if the player is online; without a
     * pending entry it does nothing, so the message is sent at most once per schedule.
     */
    private static void resolvePendingTrainerResolution(MinecraftServer server, ArenaInstanceRecord record) {
        if (server == null || record == null) {
            return;
        }

        PendingTrainerResolution pending = PENDING_TRAINER_RESOLUTIONS.remove(record.instanceId());
        if (pending == null) {
            return;
        }

        ServerPlayer player = server.getPlayerList().getPlayer(pending.playerId());
        if (player != null) {
            player.sendSystemMessage(Component.translatable("message.cobblemonrealms.arena.entry.entered", trainerDisplayName(record.trainerId())));
        }
    }

    /**
     * Leaves the entry alone until the deadline: with expiry at tick 1060, checks at 1020 and 1040
     * return early and the check at 1060 reports the failure and removes the entry.
     */
    private static void flushPendingTrainerFailure(MinecraftServer server, ArenaInstanceRecord record) {
        if (server == null || record == null) {
            return;
        }

        PendingTrainerResolution pending = PENDING_TRAINER_RESOLUTIONS.get(record.instanceId());
        if (pending == null || server.getTickCount() < pending.expiresAtTick()) {
            return;
        }

        PENDING_TRAINER_RESOLUTIONS.remove(record.instanceId());
        ServerPlayer player = server.getPlayerList().getPlayer(pending.playerId());
        if (player != null) {
            player.sendSystemMessage(Component.translatable("message.cobblemonrealms.arena.entry.spawn_failed", trainerDisplayName(record.trainerId())));
        }
        LOGGER.warn("{} Failed to resolve trainer={} for player={} region={} after {} ticks", ARENA_LOG_PREFIX, record.trainerId(), pending.playerId(), record.regionIndex(), TRAINER_SUMMON_RESOLUTION_TICKS);
    }

    /**
     * Keeps the trainer from being hurt or despawned and anchors it to the given home position; a
     * null origin leaves the existing origin player unchanged.
     */
    private static void applyArenaTrainerProperties(TrainerMob trainerMob, UUID originPlayer, BlockPos homePos) {
        trainerMob.setInvulnerable(true);
        trainerMob.setPersistent(true);
        trainerMob.setPersistenceRequired();
        trainerMob.setHomePos(homePos);
        if (originPlayer != null) {
            trainerMob.setOriginPlayer(originPlayer);
        }
    }

    /**
     * Collects UUIDs of live trainers with this id in the search box around the given position.
     */
    private static Set<UUID> captureTrainerIds(ServerLevel level, String trainerId, BlockPos centerPos) {
        Set<UUID> uuids = new HashSet<>();
        for (TrainerMob trainerMob : level.getEntitiesOfClass(TrainerMob.class, trainerSearchBounds(centerPos))) {
            if (trainerId.equals(trainerMob.getTrainerId()) && trainerMob.isAlive()) {
                uuids.add(trainerMob.getUUID());
            }
        }
        return uuids;
    }

    /**
     * First live trainer with the id inside the box whose UUID was not in the earlier snapshot, or
     * null.
     */
    private static TrainerMob findNewlySpawnedTrainer(ServerLevel level, String trainerId, BlockPos centerPos, Set<UUID> existingTrainerIds) {
        for (TrainerMob trainerMob : level.getEntitiesOfClass(TrainerMob.class, trainerSearchBounds(centerPos))) {
            if (trainerId.equals(trainerMob.getTrainerId()) && trainerMob.isAlive() && !existingTrainerIds.contains(trainerMob.getUUID())) {
                return trainerMob;
            }
        }
        return null;
    }

    /**
     * A box of 16 by 12 by 16 blocks around the block centre; for position (10, 64, 10) it spans X
     * 2.5 to 18.5, Y 58.5 to 70.5 and Z 2.5 to 18.5.
     */
    private static AABB trainerSearchBounds(BlockPos centerPos) {
        return new AABB(Vec3.atCenterOf(centerPos), Vec3.atCenterOf(centerPos)).inflate(8.0D, 6.0D, 8.0D);
    }

    /**
     * Places cobblestone under the spawn point only when that block is air, so a teleport or
     * summon has ground to stand on; flag 2 sends the change to clients without neighbour updates.
     */
    private static void ensureSpawnPad(ServerLevel level, BlockPos spawnPos) {
        if (level.getBlockState(spawnPos.below()).isAir()) {
            level.setBlock(spawnPos.below(), Blocks.COBBLESTONE.defaultBlockState(), 2);
        }
        clearSpawnColumn(level, spawnPos);
    }

    /**
     * Clears the feet and head blocks so the player or trainer is not placed inside a block.
     */
    private static void clearSpawnColumn(ServerLevel level, BlockPos spawnPos) {
        if (!level.getBlockState(spawnPos).isAir()) {
            level.setBlock(spawnPos, Blocks.AIR.defaultBlockState(), 2);
        }
        if (!level.getBlockState(spawnPos.above()).isAir()) {
            level.setBlock(spawnPos.above(), Blocks.AIR.defaultBlockState(), 2);
        }
    }

    /**
     * Logs at info level whether the spawn chunk is loaded and which blocks sit below, at and
     * above the spawn point, before each summon.
     */
    private static void logTrainerSpawnContext(ServerLevel level, BlockPos spawnPos, String trainerId) {
        BlockState below = level.getBlockState(spawnPos.below());
        BlockState at = level.getBlockState(spawnPos);
        BlockState above = level.getBlockState(spawnPos.above());
        LOGGER.info(
                "{} Trainer spawn context trainer={} pos={} loaded={} below={} at={} above={}",
                ARENA_LOG_PREFIX,
                trainerId,
                spawnPos,
                level.isLoaded(spawnPos),
                describeState(below),
                describeState(at),
                describeState(above)
        );
    }

    /**
     * Prefers the block's registry id and falls back to the state's toString when the holder has
     * no key.
     */
    private static String describeState(BlockState state) {
        return state.getBlockHolder().unwrapKey()
                .map(key -> key.location().toString())
                .orElse(state.toString());
    }

    /**
     * Builds a readable name by splitting on underscores, skipping blank parts, known prefix words
     * and all-digit parts, and capitalising the rest. For "galar_tour_red_fire_3" the parts galar,
     * tour and 3 are skipped, leaving "Red Fire"; if every part is skipped, the raw id is
     * returned.
     */
    private static String trainerDisplayName(String trainerId) {
        if (trainerId == null || trainerId.isBlank()) {
            return "Unknown Trainer";
        }

        String[] parts = trainerId.split("_");
        if (parts.length == 0) {
            return trainerId;
        }

        StringBuilder displayName = new StringBuilder();
        for (String part : parts) {
            if (part.isBlank() || isTrainerIdPrefix(part) || part.chars().allMatch(Character::isDigit)) {
                continue;
            }
            if (displayName.length() > 0) {
                displayName.append(' ');
            }
            displayName.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1).toLowerCase(Locale.ROOT));
        }

        return displayName.isEmpty() ? trainerId : displayName.toString();
    }

    /**
     * Only exact lower-case matches are skipped.
     */
    private static boolean isTrainerIdPrefix(String part) {
        return switch (part) {
            case "kanto", "johto", "hoenn", "sinnoh", "unova", "kalos", "alola", "galar", "paldea",
                    "gym", "leader", "tour", "world", "crgwt" -> true;
            default -> false;
        };
    }

    /**
     * Title-cases an enum-style name: "ROCK" becomes "Rock" and "A_B" becomes "A B"; null or blank
     * input gives "?".
     */
    private static String displayEnumName(String rawName) {
        if (rawName == null || rawName.isBlank()) {
            return "?";
        }
        StringBuilder result = new StringBuilder();
        for (String part : rawName.split("_")) {
            if (part.isBlank()) {
                continue;
            }
            if (result.length() > 0) {
                result.append(' ');
            }
            result.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1).toLowerCase(Locale.ROOT));
        }
        return result.isEmpty() ? rawName : result.toString();
    }

    /**
     * The format is trainer id, "@", player UUID; bindPlayerToTrainer, prepareNextArena and
     * handleEntryTrigger all rebuild ids this way to find the same record.
     */
    private static String playerArenaInstanceId(UUID playerId, String trainerId) {
        return trainerId + "@" + playerId;
    }

    /**
     * Ignores null, DEFAULT and negative slots. The key set is updated inside the queue lock, so
     * checking for a duplicate and appending happen as one step.
     */
    private static void enqueuePrewarm(ArenaType arenaType, int slotIndex) {
        if (arenaType == null || arenaType == ArenaType.DEFAULT || slotIndex < 0) {
            return;
        }
        PrewarmTask task = new PrewarmTask(arenaType, slotIndex);
        synchronized (PREWARM_QUEUE) {
            if (PREWARM_KEYS.add(task.key())) {
                PREWARM_QUEUE.addLast(task);
                LOGGER.debug("{} Enqueued prewarm type={} slot={} queueSize={}", ARENA_LOG_PREFIX, arenaType, slotIndex, PREWARM_QUEUE.size());
            }
        }
    }

    private static void logArenaDuration(String operation, long startedAtNanos, String context) {
        logArenaDuration(operation, startedAtNanos, context, false);
    }

    /**
     * Returns at once when debug logging is off. Durations are truncated to whole milliseconds, so
     * a 9.9 ms call counts as 9 and is skipped unless forceLog is set or trace logging is on.
     */
    private static void logArenaDuration(String operation, long startedAtNanos, String context, boolean forceLog) {
        if (!LOGGER.isDebugEnabled()) {
            return;
        }

        long durationMs = (System.nanoTime() - startedAtNanos) / 1_000_000L;
        if (!forceLog && durationMs < DEBUG_DURATION_LOG_THRESHOLD_MS && !LOGGER.isTraceEnabled()) {
            return;
        }
        LOGGER.debug("{} {} completed in {} ms ({})", ARENA_LOG_PREFIX, operation, durationMs, context);
    }

    private static void logArenaDebug(String message, Object... args) {
        // The prefix is joined into the format string, so the caller's placeholders still line up
        // with args.
        LOGGER.debug(ARENA_LOG_PREFIX + " " + message, args);
    }

    /**
     * A classic record is removed only when it has no players or spectators, is REUSABLE, and no
     * player or spectator binding still names it, so a binding never points at a deleted record.
     */
    private static boolean shouldRemoveEmptyClassicInstance(ArenaSavedData data, ArenaInstanceRecord record) {
        return data != null
                && record != null
                && record.mode() == ArenaInstanceMode.CLASSIC
                && record.isEmpty()
                && record.spectatorIds().isEmpty()
                && record.state() == ArenaInstanceState.REUSABLE
                && !data.hasAnyBinding(record.instanceId());
    }

    /**
     * Null-tolerant, for log lines that may run without a player.
     */
    private static String playerName(ServerPlayer player) {
        return player == null ? "?" : player.getGameProfile().getName();
    }

    /**
     * key() gives "TYPE:slot", for example "ROCK:3", the form PREWARM_KEYS uses to stop duplicate
     * tasks.
     */
    private record PrewarmTask(ArenaType arenaType, int slotIndex) {
        private String key() {
            return arenaType.name() + ":" + slotIndex;
        }
    }

    /**
     * expiresAtTick is a server tick count, compared with getTickCount in
     * flushPendingTrainerFailure.
     */
    private record PendingTrainerResolution(UUID playerId, int expiresAtTick) {
    }

    private record DisarmedArenaEntry(ResourceKey<Level> dimension, BlockPos pos) {
        /**
         * Matches only the same dimension key and an equal block position; null level or position
         * never matches.
         */
        private boolean matches(ServerLevel level, BlockPos otherPos) {
            return level != null
                    && otherPos != null
                    && dimension == level.dimension()
                    && pos.equals(otherPos);
        }
    }

    /**
     * A null level means no destination was found; yOffset is added to the Y of pos when
     * teleporting.
     */
    private record ReturnDestination(ServerLevel level, BlockPos pos, double yOffset) {
    }
}
