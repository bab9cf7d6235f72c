// Stand-in for Minecraft's Level: a real block map, loaded chunks, entities and the game time.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;

public abstract class Level {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));

    private final ResourceKey<Level> dimension;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Set<Long> loadedChunks = new HashSet<>();
    private final List<Entity> entities = new CopyOnWriteArrayList<>();
    private final RandomSource random = RandomSource.create();
    protected long gameTime;

    protected Level(ResourceKey<Level> dimension) {
        this.dimension = dimension;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public boolean isClientSide() {
        // This is always false here; in Minecraft a client-side level answers true.
        return false;
    }

    public long getGameTime() {
        return gameTime;
    }

    public RandomSource getRandom() {
        return random;
    }

    public abstract RegistryAccess registryAccess();

    public BlockState getBlockState(BlockPos pos) {
        BlockState state = blocks.get(pos);
        return state != null ? state : Blocks.AIR.defaultBlockState();
    }

    /**
     * Flags are ignored and no build-height check runs here; Minecraft returns false outside the
     * build height and uses flags to choose block updates.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        loadedChunks.add(chunkKey(pos.getX() >> 4, pos.getZ() >> 4));
        BlockState old = state.isAir() ? blocks.remove(pos) : blocks.put(pos.immutable(), state);
        return !state.equals(old == null ? Blocks.AIR.defaultBlockState() : old);
    }

    // Every dimension here has the overworld's height.
    public int getMinBuildHeight() {
        return -64;
    }

    // One above the highest block at x/z, for every heightmap type.
    public int getHeight(Heightmap.Types type, int x, int z) {
        // In Minecraft each heightmap type skips some blocks; this one skips leaves and blocks
        // that don't block motion.
        int top = getMinBuildHeight();
        if (!isLoaded(new BlockPos(x, top, z))) return top;
        for (BlockPos pos : blocks.keySet()) {
            if (pos.getX() == x && pos.getZ() == z && pos.getY() >= top) top = pos.getY() + 1;
        }
        return top;
    }

    public boolean isLoaded(BlockPos pos) {
        return loadedChunks.contains(chunkKey(pos.getX() >> 4, pos.getZ() >> 4));
    }

    public LevelChunk getChunk(int chunkX, int chunkZ) {
        loadedChunks.add(chunkKey(chunkX, chunkZ));
        return new LevelChunk(chunkX, chunkZ);
    }

    private static long chunkKey(int x, int z) {
        return ((long) x << 32) | (z & 0xFFFFFFFFL);
    }

    public boolean addFreshEntity(Entity entity) {
        if (entities.contains(entity)) return false;
        entity.setLevel(this);
        entities.add(entity);
        getChunk(entity.blockPosition().getX() >> 4, entity.blockPosition().getZ() >> 4);
        return true;
    }

    /** Takes the entity out of this level (discarded, or moved to another one). */
    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    public List<Entity> getAllEntities() {
        return List.copyOf(entities);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities) {
            // Only the entity's position has to lie in the box here; Minecraft takes entities
            // whose bounding box intersects it.
            if (type.isInstance(entity) && box.contains(entity.position())) found.add(type.cast(entity));
        }
        return found;
    }

}
