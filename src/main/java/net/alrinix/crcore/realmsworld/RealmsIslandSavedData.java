/*
 * Stores per-level flags and version counters for one-time world setup steps: island placement,
 * NPC seeding, decoration seeding, spawn initialisation and the arena. `get` returns the instance
 * kept in the level's data storage, loading it or creating defaults on first use. Every setter
 * marks the data dirty, so `save` rewrites all ten fields on the next save. Several
 * boolean/version pairs are linked in their setters, and `load` infers missing versions from older
 * boolean flags. `isSpawnReady` combines every version check with both spawn flags.
 */
package net.alrinix.crcore.realmsworld;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.saveddata.SavedData;

public final class RealmsIslandSavedData extends SavedData {
    public static final int CURRENT_WORLD_DATA_VERSION = 2;
    public static final int CURRENT_ISLAND_SCHEMA_VERSION = 6;
    public static final int CURRENT_NPC_SEED_VERSION = 2;
    public static final int CURRENT_POKE_DECOR_SEED_VERSION = 1;
    /**
     * Given to saves that have only the BaseNpcsSeeded flag. Because it is below
     * CURRENT_NPC_SEED_VERSION (1 < 2), `hasNpcSeedVersion(CURRENT_NPC_SEED_VERSION)` stays false
     * for such saves.
     */
    private static final int LEGACY_BASE_NPCS_SEEDED_VERSION = 1;

    private static final String DATA_NAME = "cobblemonrealms_realms_island";
    private static final String KEY_PLACED = "Placed";
    private static final String KEY_BASE_NPCS_SEEDED = "BaseNpcsSeeded";
    private static final String KEY_REALMS_SPAWN_INITIALIZED = "RealmsSpawnInitialized";
    private static final String KEY_OVERWORLD_SPAWN_INITIALIZED = "OverworldSpawnInitialized";
    private static final String KEY_WORLD_DATA_VERSION = "WorldDataVersion";
    private static final String KEY_ISLAND_SCHEMA_VERSION = "IslandSchemaVersion";
    private static final String KEY_NPC_SEED_VERSION = "NpcSeedVersion";
    private static final String KEY_POKE_DECOR_SEED_VERSION = "PokeDecorSeedVersion";
    private static final String KEY_ARENA_BOOTSTRAP_UNLOCKED = "ArenaBootstrapUnlocked";
    private static final String KEY_OVERWORLD_ARENA_PLACED = "OverworldArenaPlaced";

    private boolean placed = false;
    private boolean baseNpcsSeeded = false;
    private boolean realmsSpawnInitialized = false;
    private boolean overworldSpawnInitialized = false;
    private int worldDataVersion = 0;
    private int islandSchemaVersion = 0;
    private int npcSeedVersion = 0;
    private int pokeDecorSeedVersion = 0;
    private boolean arenaBootstrapUnlocked = false;
    private boolean overworldArenaPlaced = false;

    public static RealmsIslandSavedData get(ServerLevel level) {
        // `computeIfAbsent` returns the instance already held for this level when there is one, so
        // all callers on the same level share and mutate one object.
        return level.getDataStorage().computeIfAbsent(factory(), DATA_NAME);
    }

    public static SavedData.Factory<RealmsIslandSavedData> factory() {
        return new SavedData.Factory<>(
                RealmsIslandSavedData::new,
                RealmsIslandSavedData::load,
                DataFixTypes.LEVEL
        );
    }

    /**
     * Each field is read independently. Missing boolean keys read as false, and missing version
     * keys are filled from defaults or legacy flags below.
     */
    private static RealmsIslandSavedData load(CompoundTag tag, HolderLookup.Provider lookup) {
        RealmsIslandSavedData data = new RealmsIslandSavedData();
        data.placed = tag.getBoolean(KEY_PLACED);
        data.baseNpcsSeeded = tag.getBoolean(KEY_BASE_NPCS_SEEDED);
        data.realmsSpawnInitialized = tag.getBoolean(KEY_REALMS_SPAWN_INITIALIZED);
        data.overworldSpawnInitialized = tag.getBoolean(KEY_OVERWORLD_SPAWN_INITIALIZED);
        data.worldDataVersion = tag.contains(KEY_WORLD_DATA_VERSION) ? tag.getInt(KEY_WORLD_DATA_VERSION) : 0;
        // A save without a schema key but with Placed true is treated as the current schema (6);
        // with Placed false it gets 0.
        data.islandSchemaVersion = tag.contains(KEY_ISLAND_SCHEMA_VERSION)
                ? tag.getInt(KEY_ISLAND_SCHEMA_VERSION)
                : (data.placed ? CURRENT_ISLAND_SCHEMA_VERSION : 0);
        // A save without a seed-version key but with BaseNpcsSeeded true gets version 1; otherwise
        // it gets 0.
        data.npcSeedVersion = tag.contains(KEY_NPC_SEED_VERSION)
                ? tag.getInt(KEY_NPC_SEED_VERSION)
                : (data.baseNpcsSeeded ? LEGACY_BASE_NPCS_SEEDED_VERSION : 0);
        data.pokeDecorSeedVersion = tag.contains(KEY_POKE_DECOR_SEED_VERSION)
                ? tag.getInt(KEY_POKE_DECOR_SEED_VERSION)
                : 0;
        // A missing unlock key is derived from `isSpawnReady`. That call reads the fields loaded
        // above, so this line must stay after them.
        data.arenaBootstrapUnlocked = tag.contains(KEY_ARENA_BOOTSTRAP_UNLOCKED)
                ? tag.getBoolean(KEY_ARENA_BOOTSTRAP_UNLOCKED)
                : data.isSpawnReady();
        data.overworldArenaPlaced = tag.getBoolean(KEY_OVERWORLD_ARENA_PLACED);
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider lookup) {
        // Writes every field unconditionally, including derived versions, so a reloaded save no
        // longer takes the legacy inference paths.
        tag.putBoolean(KEY_PLACED, placed);
        tag.putBoolean(KEY_BASE_NPCS_SEEDED, baseNpcsSeeded);
        tag.putBoolean(KEY_REALMS_SPAWN_INITIALIZED, realmsSpawnInitialized);
        tag.putBoolean(KEY_OVERWORLD_SPAWN_INITIALIZED, overworldSpawnInitialized);
        tag.putInt(KEY_WORLD_DATA_VERSION, worldDataVersion);
        tag.putInt(KEY_ISLAND_SCHEMA_VERSION, islandSchemaVersion);
        tag.putInt(KEY_NPC_SEED_VERSION, npcSeedVersion);
        tag.putInt(KEY_POKE_DECOR_SEED_VERSION, pokeDecorSeedVersion);
        tag.putBoolean(KEY_ARENA_BOOTSTRAP_UNLOCKED, arenaBootstrapUnlocked);
        tag.putBoolean(KEY_OVERWORLD_ARENA_PLACED, overworldArenaPlaced);
        return tag;
    }

    public boolean isPlaced() {
        return placed;
    }

    /**
     * Setting true raises the schema version only from 0. An existing non-zero value such as 3 is
     * kept, and clearing the flag leaves the version untouched.
     */
    public void setPlaced(boolean placed) {
        this.placed = placed;
        if (placed && islandSchemaVersion == 0) {
            islandSchemaVersion = CURRENT_ISLAND_SCHEMA_VERSION;
        }
        this.setDirty();
    }

    public boolean isBaseNpcsSeeded() {
        return baseNpcsSeeded;
    }

    /**
     * Setting true raises the seed version only from 0. An existing non-zero version is kept, and
     * clearing the flag does not reset the version.
     */
    public void setBaseNpcsSeeded(boolean baseNpcsSeeded) {
        this.baseNpcsSeeded = baseNpcsSeeded;
        if (baseNpcsSeeded && npcSeedVersion == 0) {
            npcSeedVersion = CURRENT_NPC_SEED_VERSION;
        }
        this.setDirty();
    }

    public boolean isRealmsSpawnInitialized() {
        return realmsSpawnInitialized;
    }

    public void setRealmsSpawnInitialized(boolean realmsSpawnInitialized) {
        this.realmsSpawnInitialized = realmsSpawnInitialized;
        this.setDirty();
    }

    public boolean isOverworldSpawnInitialized() {
        return overworldSpawnInitialized;
    }

    public void setOverworldSpawnInitialized(boolean overworldSpawnInitialized) {
        this.overworldSpawnInitialized = overworldSpawnInitialized;
        this.setDirty();
    }

    public int getWorldDataVersion() {
        return worldDataVersion;
    }

    public void setWorldDataVersion(int worldDataVersion) {
        // Negative input is clamped to 0.
        this.worldDataVersion = Math.max(0, worldDataVersion);
        this.setDirty();
    }

    public int getIslandSchemaVersion() {
        return islandSchemaVersion;
    }

    /**
     * A positive version forces `placed` to true. Setting 0 leaves `placed` as it was rather than
     * clearing it.
     */
    public void setIslandSchemaVersion(int islandSchemaVersion) {
        this.islandSchemaVersion = Math.max(0, islandSchemaVersion);
        if (this.islandSchemaVersion > 0) {
            this.placed = true;
        }
        this.setDirty();
    }

    public boolean hasIslandSchemaVersion(int version) {
        // An at-least comparison: a stored schema of 6 satisfies `hasIslandSchemaVersion(4)`.
        return islandSchemaVersion >= version;
    }

    public int getNpcSeedVersion() {
        return npcSeedVersion;
    }

    /**
     * Unlike the schema setter, this keeps the flag in step both ways: version 0 clears
     * `baseNpcsSeeded`, and any positive version sets it.
     */
    public void setNpcSeedVersion(int npcSeedVersion) {
        this.npcSeedVersion = Math.max(0, npcSeedVersion);
        this.baseNpcsSeeded = this.npcSeedVersion > 0;
        this.setDirty();
    }

    public boolean hasNpcSeedVersion(int version) {
        return npcSeedVersion >= version;
    }

    public int getPokeDecorSeedVersion() {
        return pokeDecorSeedVersion;
    }

    public void setPokeDecorSeedVersion(int pokeDecorSeedVersion) {
        this.pokeDecorSeedVersion = Math.max(0, pokeDecorSeedVersion);
        this.setDirty();
    }

    public boolean hasPokeDecorSeedVersion(int version) {
        return pokeDecorSeedVersion >= version;
    }

    /**
     * All six conditions must hold. For example, `worldDataVersion` 1 fails even when every seed
     * version and both spawn flags are satisfied.
     */
    public boolean isSpawnReady() {
        return hasIslandSchemaVersion(CURRENT_ISLAND_SCHEMA_VERSION)
                && hasNpcSeedVersion(CURRENT_NPC_SEED_VERSION)
                && hasPokeDecorSeedVersion(CURRENT_POKE_DECOR_SEED_VERSION)
                && realmsSpawnInitialized
                && overworldSpawnInitialized
                && worldDataVersion >= CURRENT_WORLD_DATA_VERSION;
    }

    public boolean isArenaBootstrapUnlocked() {
        return arenaBootstrapUnlocked;
    }

    public void setArenaBootstrapUnlocked(boolean arenaBootstrapUnlocked) {
        this.arenaBootstrapUnlocked = arenaBootstrapUnlocked;
        this.setDirty();
    }

    public boolean isOverworldArenaPlaced() {
        return overworldArenaPlaced;
    }

    public void setOverworldArenaPlaced(boolean overworldArenaPlaced) {
        this.overworldArenaPlaced = overworldArenaPlaced;
        this.setDirty();
    }
}
