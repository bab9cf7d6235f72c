/*
 * Tests the island saved data kept in the overworld's data storage. Values set on one server are
 * written by saveAll and read back by a new server on the same folder, and hand-written older
 * saves get fallback values. loadFresh builds a new server each time, so data comes from the file
 * on disk; the assertNotSame below checks it is a different instance.
 */
package net.alrinix.crcore.realmsworld;

import static net.alrinix.crcore.realmsworld.RealmsIslandSavedData.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.*;
import net.minecraft.nbt.*;
import net.minecraft.server.MinecraftServer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RealmsIslandSavedDataTest {
    @TempDir Path world;

    private RealmsIslandSavedData loadFresh() {
        return RealmsIslandSavedData.get(new MinecraftServer(world).overworld());
    }

    /** Loads a save written by an older mod with these keys under "data". */
    private RealmsIslandSavedData loadOld(CompoundTag data) throws Exception {
        var root = new CompoundTag();
        root.put("data", data);
        Files.createDirectories(world.resolve("data"));
        // The fields sit under "data" in gzip-compressed NBT, at the path loadFresh reads from.
        NbtIo.writeCompressed(root, world.resolve("data/cobblemonrealms_realms_island.dat"));
        return loadFresh();
    }

    @Test
    void savedThroughTheLevelStorageAndReadBack() {
        var server = new MinecraftServer(world);
        var data = RealmsIslandSavedData.get(server.overworld());
        data.setPlaced(true);
        data.setNpcSeedVersion(CURRENT_NPC_SEED_VERSION);
        data.setArenaBootstrapUnlocked(true);
        server.saveAll();
        assertTrue(Files.exists(world.resolve("data/cobblemonrealms_realms_island.dat")));

        var read = loadFresh();
        assertNotSame(data, read);
        // Spawn readiness was never set, so it stays false while placed and unlocked read true.
        assertTrue(read.isPlaced() && read.isArenaBootstrapUnlocked() && !read.isSpawnReady());
        // The schema version was never set, yet it reads back as the current one.
        assertEquals(CURRENT_ISLAND_SCHEMA_VERSION, read.getIslandSchemaVersion());
        assertEquals(CURRENT_NPC_SEED_VERSION, read.getNpcSeedVersion());
    }

    @Test
    void oldSavesGetTheDocumentedFallbacksAndAReadyOneIsUnlocked() throws Exception {
        var legacy = new CompoundTag();
        legacy.putBoolean("Placed", true);
        legacy.putBoolean("BaseNpcsSeeded", true);
        var data = loadOld(legacy);
        // With only Placed and BaseNpcsSeeded set, the schema reads as current, the NPC seed
        // version as 1, and the arena bootstrap stays locked.
        assertEquals(CURRENT_ISLAND_SCHEMA_VERSION, data.getIslandSchemaVersion());
        assertEquals(1, data.getNpcSeedVersion());
        assertFalse(data.isArenaBootstrapUnlocked());

        // Ready, but without the bootstrap key.
        var ready = new CompoundTag();
        ready.putBoolean("Placed", true);
        ready.putBoolean("RealmsSpawnInitialized", true);
        ready.putBoolean("OverworldSpawnInitialized", true);
        // Both spawn flags plus all current versions make the save ready, and a ready save reads
        // as unlocked even without the bootstrap key.
        ready.putInt("WorldDataVersion", CURRENT_WORLD_DATA_VERSION);
        ready.putInt("NpcSeedVersion", CURRENT_NPC_SEED_VERSION);
        ready.putInt("PokeDecorSeedVersion", CURRENT_POKE_DECOR_SEED_VERSION);
        data = loadOld(ready);
        assertTrue(data.isSpawnReady() && data.isArenaBootstrapUnlocked());
    }
}
