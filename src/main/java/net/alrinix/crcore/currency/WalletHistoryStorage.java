/*
 * Keeps each player's list of balance changes in memory and in crcore/wallet_history/<uuid>.json
 * under the world folder. history loads a player's list once and then caches it. append adds an
 * entry and rewrites the whole file while it holds the list's lock, so appends for one player run
 * one at a time. A missing or unreadable file starts an empty list.
 */
package net.alrinix.crcore.currency;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;

import org.slf4j.Logger;

/**
 * Per-player wallet history, one JSON file per player in the world folder. A player's file is read
 * into the cache on first use; clearing the cache leaves the files in place.
 */
public final class WalletHistoryStorage {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Holds the live lists that history returns, and append mutates them in place.
     */
    private static final Map<UUID, List<Entry>> CACHE = new ConcurrentHashMap<>();

    /** One balance change: epoch millis, currency, signed change, balance after it, and why. */
    public record Entry(long time, CurrencyType currency, long change, long balanceAfter, String reason) {
    }

    private WalletHistoryStorage() {
    }

    public static void append(MinecraftServer server, UUID playerId, Entry entry) {
        // Going through history loads the file first, so the new entry follows the existing ones
        // instead of starting a fresh list.
        List<Entry> entries = history(server, playerId);
        synchronized (entries) {
            entries.add(entry);
            write(file(server, playerId), entries);
        }
    }

    /** The player's entries, oldest first. */
    public static List<Entry> history(MinecraftServer server, UUID playerId) {
        return CACHE.computeIfAbsent(playerId, id -> read(file(server, id)));
    }

    public static void clearCaches() {
        CACHE.clear();
    }

    private static Path file(MinecraftServer server, UUID playerId) {
        return server.getWorldPath(LevelResource.ROOT).resolve("crcore").resolve("wallet_history").resolve(playerId + ".json");
    }

    private static List<Entry> read(Path file) {
        if (!Files.exists(file)) {
            return new ArrayList<>();
        }
        try {
            // The TypeToken keeps the element type so that Gson builds Entry records. The result
            // is copied into an ArrayList so that later appends can add to it. A null result from
            // empty JSON becomes an empty list.
            List<Entry> entries = GSON.fromJson(Files.readString(file, StandardCharsets.UTF_8), new TypeToken<List<Entry>>() {}.getType());
            return entries == null ? new ArrayList<>() : new ArrayList<>(entries);
        } catch (Exception e) {
            LOGGER.error("[CRCore][Wallet] Failed to read wallet history {}", file, e);
            return new ArrayList<>();
        }
    }

    private static void write(Path file, List<Entry> entries) {
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, GSON.toJson(entries), StandardCharsets.UTF_8);
        } catch (IOException e) {
            LOGGER.error("[CRCore][Wallet] Failed to write wallet history {}", file, e);
        }
    }
}
