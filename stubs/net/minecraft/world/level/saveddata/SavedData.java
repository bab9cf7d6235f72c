// Stand-in for Minecraft's SavedData: per-level data kept in data/<name>.dat as gzip NBT.
package net.minecraft.world.level.saveddata;

import java.io.File;
import java.io.IOException;
import java.util.function.BiFunction;
import java.util.function.Supplier;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.util.datafix.DataFixTypes;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class SavedData {
    private static final Logger LOGGER = LoggerFactory.getLogger(SavedData.class);
    private boolean dirty;

    public abstract CompoundTag save(CompoundTag tag, HolderLookup.Provider registries);

    public void setDirty() { setDirty(true); }
    public void setDirty(boolean dirty) { this.dirty = dirty; }
    public boolean isDirty() { return dirty; }

    /** Writes {data: save(...), DataVersion: 3955} gzip-compressed (dirty or not); an IOException is logged. */
    public void save(File file, HolderLookup.Provider registries) {
        // Minecraft writes only when the data is dirty.
        CompoundTag root = new CompoundTag();
        root.put("data", save(new CompoundTag(), registries));
        // This version is fixed here; Minecraft writes the running game's data version.
        root.putInt("DataVersion", 3955);
        try {
            NbtIo.writeCompressed(root, file.toPath());
        } catch (IOException e) {
            LOGGER.error("Could not save data {}", this, e);
        }
        setDirty(false);
    }

    public record Factory<T extends SavedData>(
            Supplier<T> constructor, BiFunction<CompoundTag, HolderLookup.Provider, T> deserializer, DataFixTypes type) {
    }
}
