package net.alrinix.crcore.shop;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.LongSupplier;

import net.alrinix.crcore.config.CRCoreServerConfigManager;
import net.minecraft.server.MinecraftServer;

/**
 * How many of each offer each player sold in the current window, in crcore/shop_sell_limits.json
 * of the world folder. One window runs for all players: it starts at the first look-up after
 * the previous one ended and lasts shop_sell_reset_hours (read live, at least 1 hour); when it ends
 * every count starts again at 0.
 */
public final class ShopSellLimitStorage {
    private static final Map<Path, ShopJsonFile<Data>> CACHE = new ConcurrentHashMap<>();
    private static final long HOUR_MILLIS = 60L * 60L * 1000L;
    /** Wall clock in epoch millis; tests move it instead of waiting. */
    static LongSupplier clock = System::currentTimeMillis;

    private static final class Data {
        long windowStart;
        /**
         * Player, then offer id, to the number sold since windowStart.
         */
        Map<UUID, Map<String, Integer>> sold = new HashMap<>();
    }

    private ShopSellLimitStorage() {
    }

    public static int sold(MinecraftServer server, UUID playerId, String offerId) {
        // Goes through current(), so a read after the window has ended already sees 0.
        return current(server).data.sold.getOrDefault(playerId, Map.of()).getOrDefault(offerId, 0);
    }

    public static void add(MinecraftServer server, UUID playerId, String offerId, int count) {
        ShopJsonFile<Data> file = current(server);
        // Adds to the running count: selling 3 and then 5 of one offer stores 8.
        file.data.sold.computeIfAbsent(playerId, id -> new HashMap<>()).merge(offerId, count, Integer::sum);
        file.markDirty();
    }

    /** Writes pending changes. */
    public static void flush() {
        CACHE.values().forEach(ShopJsonFile::write);
    }

    /** Drops the cache; unflushed changes are lost, so flush first. */
    public static void clearCaches() {
        CACHE.clear();
    }

    /** The file, with a new window begun if the stored one has ended (or lies in the future after a clock change). */
    private static ShopJsonFile<Data> current(MinecraftServer server) {
        ShopJsonFile<Data> file = ShopJsonFile.of(CACHE, server, "shop_sell_limits.json", Data.class, Data::new);
        long now = clock.getAsLong();
        // Hours of 0 or less count as 1; e.g. 24 hours gives 86,400,000 ms.
        long window = Math.max(1, CRCoreServerConfigManager.server().shop_sell_reset_hours) * HOUR_MILLIS;
        // A new file has windowStart 0, which is always long past, so its first look-up opens the
        // first window.
        if (now - file.data.windowStart >= window || now < file.data.windowStart) {
            file.data.windowStart = now;
            file.data.sold.clear();
            file.markDirty();
        }
        return file;
    }
}
