package net.alrinix.crcore.shop;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mojang.logging.LogUtils;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;

import org.slf4j.Logger;

/**
 * A shop storage file in the world folder (crcore/<name>), read once into memory. Changes stay
 * pending until write(), so a shop action does not touch the disk; a failed write stays pending.
 * Used from the server thread only.
 */
final class ShopJsonFile<T> {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    final T data;
    private final Path file;
    /**
     * Set by markDirty() and cleared only after a successful write, so a failed write is tried
     * again by the next write().
     */
    private boolean dirty;

    private ShopJsonFile(Path file, T data) {
        this.file = file;
        this.data = data;
    }

    /** The cached file of this server's world, read on first use; caches are keyed by path. */
    static <T> ShopJsonFile<T> of(Map<Path, ShopJsonFile<T>> cache, MinecraftServer server, String name,
                                  Class<T> type, Supplier<T> empty) {
        Path file = server.getWorldPath(LevelResource.ROOT).resolve("crcore").resolve(name);
        // One instance per path, so all callers for the same world share the same data and pending
        // changes.
        return cache.computeIfAbsent(file, f -> new ShopJsonFile<>(f, read(f, type, empty)));
    }

    private static <T> T read(Path file, Class<T> type, Supplier<T> empty) {
        try {
            T data = Files.exists(file) ? GSON.fromJson(Files.readString(file, StandardCharsets.UTF_8), type) : null;
            // A missing file, or one Gson reads as null, such as an empty one, starts from the
            // empty value; after a read error the next write replaces the file with the in-memory
            // data.
            return data == null ? empty.get() : data;
        } catch (Exception e) {
            LOGGER.error("[CRCore][Shop] Failed to read {}", file, e);
            return empty.get();
        }
    }

    void markDirty() {
        dirty = true;
    }

    void write() {
        if (!dirty) {
            return;
        }
        try {
            // The crcore folder may not exist yet in a new world.
            Files.createDirectories(file.getParent());
            Files.writeString(file, GSON.toJson(data), StandardCharsets.UTF_8);
            dirty = false;
        } catch (Exception e) {
            LOGGER.error("[CRCore][Shop] Failed to write {}", file, e);
        }
    }
}
