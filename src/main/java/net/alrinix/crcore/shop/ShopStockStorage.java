package net.alrinix.crcore.shop;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.MinecraftServer;

/**
 * What is left of each limited offer, by offer id, in crcore/shop_stock.json of the world folder.
 * An offer not yet in the file has its configured stock.
 */
public final class ShopStockStorage {
    private static final Map<Path, ShopJsonFile<Data>> CACHE = new ConcurrentHashMap<>();

    private static final class Data {
        Map<String, Integer> remaining = new HashMap<>();
    }

    private ShopStockStorage() {
    }

    /** The offer's remaining stock, or -1 when it is unlimited. */
    public static int remaining(MinecraftServer server, ShopConfigManager.Offer offer) {
        if (offer.stock() < 0) {
            return -1;
        }
        // Only offers with a purchase have an entry; e.g. stock 64 reads 64 until the first
        // purchase stores what is left. Once stored, a changed stock in the config no longer
        // applies to that id.
        return file(server).data.remaining.getOrDefault(offer.id(), offer.stock());
    }

    /** Takes bought items off a limited offer's stock; unlimited offers are left alone. */
    public static void take(MinecraftServer server, ShopConfigManager.Offer offer, int count) {
        // Starts from the stored or configured amount, so the first purchase creates the entry.
        int remaining = remaining(server, offer);
        if (remaining < 0) {
            return;
        }
        ShopJsonFile<Data> file = file(server);
        // Floored at 0, so the stored stock never goes negative even if count exceeds what is
        // left.
        file.data.remaining.put(offer.id(), Math.max(0, remaining - count));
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

    private static ShopJsonFile<Data> file(MinecraftServer server) {
        return ShopJsonFile.of(CACHE, server, "shop_stock.json", Data.class, Data::new);
    }
}
