// Stand-in for Minecraft's DimensionDataStorage: caches SavedData and loads/saves it as <dataFolder>/<name>.dat.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DimensionDataStorage {
    private static final Logger LOGGER = LoggerFactory.getLogger(DimensionDataStorage.class);
    private final Map<String, SavedData> cache = new HashMap<>();
    private final Path dataFolder;
    private final HolderLookup.Provider registries;

    public DimensionDataStorage(Path dataFolder, HolderLookup.Provider registries) {
        this.dataFolder = dataFolder;
        this.registries = registries;
    }

    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        T data = get(factory, name);
        if (data == null) {
            data = factory.constructor().get();
            set(name, data);
        }
        return data;
    }

    /** The cached data, else the data read from the file, else null (also null, after logging, if reading fails). */
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T get(SavedData.Factory<T> factory, String name) {
        SavedData data = cache.get(name);
        if (data == null) {
            Path file = dataFolder.resolve(name + ".dat");
            if (!Files.exists(file)) return null;
            try {
                // This stub applies no data fixing to the read tag, unlike Minecraft.
                data = factory.deserializer().apply(
                        NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap()).getCompound("data"), registries);
            } catch (Exception e) {
                LOGGER.error("Error loading saved data: {}", name, e);
                return null;
            }
            if (data != null) cache.put(name, data);
        }
        return (T) data;
    }

    public void set(String name, SavedData data) { cache.put(name, data); }

    public void save() {
        cache.forEach((name, data) -> {
            if (!data.isDirty()) return;
            try {
                Files.createDirectories(dataFolder);
            } catch (IOException e) {
                LOGGER.error("Could not create data folder {}", dataFolder, e);
                return;
            }
            data.save(dataFolder.resolve(name + ".dat").toFile(), registries);
        });
    }
}
