package net.alrinix.crcore.realmsworld;

import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import net.alrinix.crcore.config.CRCoreServerConfigManager;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.LevelResource;

import org.slf4j.Logger;

/**
 * The realms world: the hub island dimension players arrive in, its spawn, and what the server
 * start achieved there (kept in RealmsIslandSavedData on the overworld).
 */
public final class RealmsWorldManager {
    private static final Logger LOGGER = LogUtils.getLogger();

    public static final ResourceKey<Level> REALMS_WORLD_KEY = ResourceKey.create(Registries.DIMENSION,
            ResourceLocation.fromNamespaceAndPath("cobblemonrealms", "realms_world"));
    /** The island spawn; players stand on the block above it. */
    public static final BlockPos DEFAULT_SPAWN = new BlockPos(0, 65, 0);
    // Create packages in the realms world, with the server tick they were first seen there.
    private static final Map<Entity, Integer> PACKAGES = new HashMap<>();

    private RealmsWorldManager() {
    }

    /** The arena opens only once the island is fully set up and the bootstrap was unlocked. */
    public static boolean isArenaSystemReady(MinecraftServer server) {
        // Without a server the arena is never ready.
        if (server == null) {
            return false;
        }
        RealmsIslandSavedData data = RealmsIslandSavedData.get(server.overworld());
        return data.isSpawnReady() && data.isArenaBootstrapUnlocked();
    }

    /**
     * Moves the player to the island spawn, yOffset blocks above it, with the fall distance reset so
     * a rescue from a fall does no damage. With adventureMode the player arrives in adventure mode.
     */
    public static boolean teleportHubSafely(ServerPlayer player, double yOffset, boolean adventureMode) {
        // Null when the realms world dimension is not loaded.
        ServerLevel hub = player.getServer().getLevel(REALMS_WORLD_KEY);
        if (hub == null) {
            LOGGER.warn("[CRCore][RealmsWorld] Realms world missing; cannot send {} to the hub", player.getGameProfile().getName());
            return false;
        }
        // +0.5 centres the player on the block. Facing is kept.
        player.teleportTo(hub, DEFAULT_SPAWN.getX() + 0.5D, DEFAULT_SPAWN.getY() + yOffset, DEFAULT_SPAWN.getZ() + 0.5D,
                player.getYRot(), player.getXRot());
        player.fallDistance = 0.0F;
        if (adventureMode) {
            player.setGameMode(GameType.ADVENTURE);
        }
        return true;
    }

    /** Where the template applier notes the island schema version it placed. */
    public static Path islandMarker(MinecraftServer server) {
        return server.getWorldPath(LevelResource.ROOT).resolve("dimensions/cobblemonrealms/realms_world/crcore_island_version.txt");
    }

    public static int islandMarkerVersion(MinecraftServer server) {
        try {
            // A missing or unreadable file, or text that is not a number, reads as 0. trim drops a
            // trailing newline.
            return Integer.parseInt(Files.readString(islandMarker(server)).trim());
        } catch (IOException | NumberFormatException e) {
            return 0;
        }
    }

    /** Records what this start achieved; the arena bootstrap unlocks once the spawn is ready. */
    public static void onServerStarted(MinecraftServer server) {
        ServerLevel hub = server.getLevel(REALMS_WORLD_KEY);
        if (hub == null) {
            return;
        }
        RealmsIslandSavedData data = RealmsIslandSavedData.get(server.overworld());
        // Math.max never lowers a saved version: saved 3 with marker 2 stays 3, and a missing
        // marker (0) changes nothing.
        data.setIslandSchemaVersion(Math.max(data.getIslandSchemaVersion(), islandMarkerVersion(server)));
        // The base NPCs and decorations are seeded by installing their bundled world states, which
        // has run by now; what the files hold since is the operators' choice.
        data.setNpcSeedVersion(Math.max(data.getNpcSeedVersion(), RealmsIslandSavedData.CURRENT_NPC_SEED_VERSION));
        data.setPokeDecorSeedVersion(Math.max(data.getPokeDecorSeedVersion(), RealmsIslandSavedData.CURRENT_POKE_DECOR_SEED_VERSION));
        hub.setDefaultSpawnPos(DEFAULT_SPAWN, 0.0F);
        data.setRealmsSpawnInitialized(true);
        // The game itself sets the overworld spawn when the world is made.
        data.setOverworldSpawnInitialized(true);
        data.setWorldDataVersion(Math.max(data.getWorldDataVersion(), RealmsIslandSavedData.CURRENT_WORLD_DATA_VERSION));
        // Once unlocked it stays unlocked, even if the spawn later stops being ready.
        data.setArenaBootstrapUnlocked(data.isArenaBootstrapUnlocked() || data.isSpawnReady());
        LOGGER.info("[CRCore][RealmsWorld] Spawn ready: {}", data.isSpawnReady());
    }

    public static void onPlayerLogin(ServerPlayer player) {
        // The tag is saved with the player, so only the first login adds it.
        if (RealmsWorldToggle.isEnabled() && player.addTag("crcore.realms_joined")) {
            teleportHubSafely(player, 0.0D, true);
        }
    }

    public static void onPlayerChangedDimension(ServerPlayer player) {
        // Operators and creative players keep their game mode across dimensions.
        if (RealmsWorldAccess.canBypassRestrictions(player)) {
            return;
        }
        if (player.level().dimension() == REALMS_WORLD_KEY) {
            player.setGameMode(GameType.ADVENTURE);
        } else if (player.gameMode.getGameModeForPlayer() == GameType.ADVENTURE) {
            // Adventure mode comes from the realms world (arenas set theirs after the move).
            player.setGameMode(GameType.SURVIVAL);
        }
    }

    public static void tick(MinecraftServer server) {
        ServerLevel hub = server.getLevel(REALMS_WORLD_KEY);
        if (hub == null) {
            return;
        }
        ServerLevel overworld = server.overworld();
        for (ServerPlayer player : hub.players()) {
            // Only players below the world's lowest build height are moved.
            if (player.getY() < hub.getMinBuildHeight()) {
                // Fallen off the island: onto the overworld surface at the same x/z.
                BlockPos at = player.blockPosition();
                // An unloaded column answers the bottom of the world, so the chunk is loaded first.
                overworld.getChunk(at.getX() >> 4, at.getZ() >> 4);
                player.fallDistance = 0.0F;
                // The surface height is the first free y above the highest motion-blocking block,
                // leaves ignored, so the player lands on top rather than in a tree.
                player.teleportTo(overworld, at.getX() + 0.5D, overworld.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, at.getX(), at.getZ()),
                        at.getZ() + 0.5D, player.getYRot(), player.getXRot());
                if (CRCoreServerConfigManager.server().realms_world_overworld_exit_slow_falling) {
                    // 200 ticks, 10 seconds.
                    player.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 200));
                }
            }
        }
        PACKAGES.entrySet().removeIf(tracked -> {
            // 6000 ticks (5 × 60 × 20), measured from the tick the package was first seen.
            boolean expired = server.getTickCount() - tracked.getValue() >= 5 * 60 * 20; // 5 minutes
            if (expired) {
                tracked.getKey().discard();
            }
            // A package that was removed otherwise or left the realms world stops being tracked,
            // without being discarded here.
            return expired || tracked.getKey().isRemoved() || tracked.getKey().level() != hub;
        });
    }

    public static void trackCreatePackageEntity(Entity entity) {
        if (!entity.level().isClientSide() && entity.level().dimension() == REALMS_WORLD_KEY) {
            // putIfAbsent keeps the first tick seen, so tracking a package again does not restart
            // its timer. Client-side entities are never tracked.
            PACKAGES.putIfAbsent(entity, entity.getServer().getTickCount());
        }
    }
}
