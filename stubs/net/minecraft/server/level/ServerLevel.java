// Stand-in for Minecraft's ServerLevel: a dimension of the stand-in server, with its saved data under the world folder.
package net.minecraft.server.level;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

public class ServerLevel extends Level implements ServerLevelAccessor {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;
    private final StructureTemplateManager structureManager = new StructureTemplateManager();
    private BlockPos sharedSpawnPos = new BlockPos(0, 64, 0);
    private long dayTime;
    private boolean raining;
    private boolean thundering;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, Path dataFolder) {
        super(dimension);
        this.server = server;
        this.dataStorage = new DimensionDataStorage(dataFolder, server.registryAccess());
    }

    public MinecraftServer getServer() {
        return server;
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    @Override
    public RegistryAccess registryAccess() {
        return server.registryAccess();
    }

    public long getSeed() {
        return server.getSeed();
    }

    public BlockPos getSharedSpawnPos() {
        return sharedSpawnPos;
    }

    /**
     * The angle is ignored here, whereas the game stores it as the spawn angle.
     */
    public void setDefaultSpawnPos(BlockPos pos, float angle) {
        this.sharedSpawnPos = pos;
    }

    public Entity getEntity(UUID id) {
        for (Entity entity : getAllEntities()) {
            if (entity.getUUID().equals(id)) return entity;
        }
        return null;
    }

    public List<ServerPlayer> players() {
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity entity : getAllEntities()) {
            if (entity instanceof ServerPlayer player) players.add(player);
        }
        return players;
    }

    public StructureTemplateManager getStructureManager() {
        return structureManager;
    }

    public long getDayTime() {
        return dayTime;
    }

    public void setDayTime(long dayTime) {
        this.dayTime = dayTime;
    }

    public boolean isRaining() {
        return raining;
    }

    public boolean isThundering() {
        return thundering;
    }

    /**
     * clearTime and rainTime are ignored, so the weather never changes by itself; the game keeps
     * both as weather timers.
     */
    public void setWeatherParameters(int clearTime, int rainTime, boolean raining, boolean thundering) {
        this.raining = raining;
        this.thundering = thundering;
    }

    /** Advances the level's clocks by one tick. */
    public void tick() {
        gameTime++;
        // dayTime always advances here, whereas the game holds it still while the doDaylightCycle
        // rule is off.
        dayTime++;
    }

    /** Posts EntityJoinLevelEvent first, as the game does; a cancelled event keeps the entity out. */
    @Override
    public boolean addFreshEntity(Entity entity) {
        if (NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this)).isCanceled()) return false;
        return super.addFreshEntity(entity);
    }
}
