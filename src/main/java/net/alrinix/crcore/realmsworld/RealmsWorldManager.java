package net.alrinix.crcore.realmsworld;

import com.mojang.logging.LogUtils;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;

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

    private RealmsWorldManager() {
    }

    /** The arena opens only once the island is fully set up and the bootstrap was unlocked. */
    public static boolean isArenaSystemReady(MinecraftServer server) {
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
        ServerLevel hub = player.getServer().getLevel(REALMS_WORLD_KEY);
        if (hub == null) {
            LOGGER.warn("[CRCore][RealmsWorld] Realms world missing; cannot send {} to the hub", player.getGameProfile().getName());
            return false;
        }
        player.fallDistance = 0.0F;
        player.teleportTo(hub, DEFAULT_SPAWN.getX() + 0.5D, DEFAULT_SPAWN.getY() + yOffset, DEFAULT_SPAWN.getZ() + 0.5D,
                player.getYRot(), player.getXRot());
        player.fallDistance = 0.0F;
        if (adventureMode) {
            player.setGameMode(GameType.ADVENTURE);
        }
        return true;
    }
}
