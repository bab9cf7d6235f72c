/*
 * Maps arena types to dimension keys, turns slot indexes into anchors, and keeps bound players
 * inside their instance's region. Both border methods read bindings and instances from
 * ArenaSavedData on the overworld. syncWorldBorder only sends the client a border packet.
 * enforceWorldBorders is the server-side check that moves players back, and it builds its box from
 * the same anchor and width.
 */
package net.alrinix.crcore.arena;

import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.protocol.game.ClientboundInitializeBorderPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.border.WorldBorder;

/**
 * One void dimension per arena type (cobblemonrealms:arena_<type>); instances of a type sit in
 * slots 512 blocks apart along x, each in a 256x128 region around its anchor.
 */
public final class ArenaDimensionManager {
    private static final int SLOT_SPACING = 512;
    private static final int ANCHOR_Y = 100;
    /**
     * Package-visible region size. The client border uses only the width, while the server box
     * uses both values.
     */
    static final int REGION_WIDTH = 256;
    static final int REGION_HEIGHT = 128;

    private ArenaDimensionManager() {
    }

    public static String dimensionId(ArenaType type) {
        // Uses the lower-cased enum name, so FIRE gives cobblemonrealms:arena_fire.
        return "cobblemonrealms:arena_" + type.name().toLowerCase(Locale.ROOT);
    }

    private static ResourceKey<Level> dimensionKey(ArenaType type) {
        return ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(dimensionId(type)));
    }

    /**
     * Null when the dimension is not loaded on this server, and callers here skip on null.
     */
    public static ServerLevel getLevel(MinecraftServer server, ArenaType type) {
        return server.getLevel(dimensionKey(type));
    }

    public static boolean isArenaDimension(ServerLevel level) {
        for (ArenaType type : ArenaType.values()) {
            if (level.dimension() == dimensionKey(type)) {
                return true;
            }
        }
        return false;
    }

    public static BlockPos anchorForSlot(int slotIndex) {
        // Slot 2 anchors at (1024, 100, 0). Slots only move along x, so all instances of a type
        // share y and z.
        return new BlockPos(slotIndex * SLOT_SPACING, ANCHOR_Y, 0);
    }

    /** Sends the player a world border around the region of the instance they play in or watch. */
    public static void syncWorldBorder(ServerPlayer player) {
        ArenaInstanceRecord record = boundInstance(player);
        if (record == null) {
            return;
        }
        BlockPos anchor = anchorForSlot(record.regionIndex());
        WorldBorder border = new WorldBorder();
        // Centred on the middle of the anchor block. The square border is 256 across, so it
        // reaches 128 blocks each way in x and z, with no vertical limit.
        border.setCenter(anchor.getX() + 0.5D, anchor.getZ() + 0.5D);
        border.setSize(REGION_WIDTH);
        player.connection.send(new ClientboundInitializeBorderPacket(border));
    }

    /** A bound player found outside their instance's region is put back on its player spawn. */
    public static void enforceWorldBorders(MinecraftServer server) {
        ArenaSavedData data = ArenaSavedData.get(server.overworld());
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            ArenaPlayerBinding binding = data.getBinding(player.getUUID());
            ArenaInstanceRecord record = binding == null ? null : data.getInstance(binding.instanceId());
            // Only players standing in their own instance's dimension are checked. Spectators hold
            // no player binding here, so they are never moved back.
            if (record == null || player.serverLevel() != getLevel(server, record.arenaType())) {
                continue;
            }
            BlockPos anchor = anchorForSlot(record.regionIndex());
            ArenaRegion region = new ArenaRegion(record.regionIndex(), anchor, REGION_WIDTH, REGION_HEIGHT);
            // The box spans 128 blocks each way in x and z and 64 each way in y, so y runs from 36
            // to 164.
            if (!region.bounds().contains(player.position())) {
                BlockPos spawn = anchor.offset(record.arenaType().playerSpawnOffset());
                player.teleportTo(player.serverLevel(), spawn.getX() + 0.5D, spawn.getY(), spawn.getZ() + 0.5D, player.getYRot(), player.getXRot());
                // Cleared so the fall distance built up before the teleport does not carry over.
                player.fallDistance = 0.0F;
            }
        }
    }

    private static ArenaInstanceRecord boundInstance(ServerPlayer player) {
        ArenaSavedData data = ArenaSavedData.get(player.getServer().overworld());
        ArenaPlayerBinding binding = data.getBinding(player.getUUID());
        ArenaSpectatorBinding spectating = data.getSpectatorBinding(player.getUUID());
        // A player binding wins over a spectator binding when a player has both.
        String instanceId = binding != null ? binding.instanceId() : spectating != null ? spectating.instanceId() : null;
        return instanceId == null ? null : data.getInstance(instanceId);
    }
}
