package net.alrinix.crcore.realmsworld;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RealmsIslandSavedDataTest {
    @TempDir
    Path world;

    private RealmsIslandSavedData loadFresh() {
        return RealmsIslandSavedData.get(new MinecraftServer(world).overworld());
    }

    private void writeOldSave(CompoundTag data) throws Exception {
        CompoundTag root = new CompoundTag();
        root.put("data", data);
        Files.createDirectories(world.resolve("data"));
        NbtIo.writeCompressed(root, world.resolve("data/cobblemonrealms_realms_island.dat"));
    }

    @Test
    void savedThroughTheLevelStorageAndReadBack() {
        MinecraftServer server = new MinecraftServer(world);
        RealmsIslandSavedData data = RealmsIslandSavedData.get(server.overworld());
        data.setPlaced(true);
        data.setNpcSeedVersion(RealmsIslandSavedData.CURRENT_NPC_SEED_VERSION);
        data.setArenaBootstrapUnlocked(true);
        server.saveAll();
        assertTrue(Files.exists(world.resolve("data/cobblemonrealms_realms_island.dat")));

        RealmsIslandSavedData read = loadFresh();
        assertNotSame(data, read);
        assertTrue(read.isPlaced());
        assertEquals(RealmsIslandSavedData.CURRENT_ISLAND_SCHEMA_VERSION, read.getIslandSchemaVersion());
        assertEquals(RealmsIslandSavedData.CURRENT_NPC_SEED_VERSION, read.getNpcSeedVersion());
        assertTrue(read.isArenaBootstrapUnlocked());
        assertFalse(read.isSpawnReady());
    }

    @Test
    void oldSavesGetTheDocumentedFallbacks() throws Exception {
        CompoundTag legacy = new CompoundTag();
        legacy.putBoolean("Placed", true);
        legacy.putBoolean("BaseNpcsSeeded", true);
        writeOldSave(legacy);
        RealmsIslandSavedData data = loadFresh();
        assertEquals(RealmsIslandSavedData.CURRENT_ISLAND_SCHEMA_VERSION, data.getIslandSchemaVersion());
        assertEquals(1, data.getNpcSeedVersion());
        assertFalse(data.isArenaBootstrapUnlocked());
    }

    @Test
    void oldSaveThatIsReadyButLacksTheBootstrapKeyIsUnlocked() throws Exception {
        CompoundTag ready = new CompoundTag();
        ready.putBoolean("Placed", true);
        ready.putBoolean("RealmsSpawnInitialized", true);
        ready.putBoolean("OverworldSpawnInitialized", true);
        ready.putInt("WorldDataVersion", RealmsIslandSavedData.CURRENT_WORLD_DATA_VERSION);
        ready.putInt("NpcSeedVersion", RealmsIslandSavedData.CURRENT_NPC_SEED_VERSION);
        ready.putInt("PokeDecorSeedVersion", RealmsIslandSavedData.CURRENT_POKE_DECOR_SEED_VERSION);
        writeOldSave(ready);
        RealmsIslandSavedData data = loadFresh();
        assertTrue(data.isSpawnReady());
        assertTrue(data.isArenaBootstrapUnlocked());
    }
}
