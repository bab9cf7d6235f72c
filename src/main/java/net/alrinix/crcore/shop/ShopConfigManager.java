/*
 * Turns the JSONC shop file into a list of validated offers, using
 * StarterKitJsonComments.readConfig with DEFAULT as the fallback text. Each raw OfferEntry becomes
 * an Offer numbered by its place among the accepted entries. The finished list is immutable and
 * stored in a volatile field in one assignment, so offers() and offer(int) see either the old list
 * or the new one, never a half-built list. Calling init again reloads the file and replaces the
 * list.
 */
package net.alrinix.crcore.shop;

import com.google.gson.Gson;
import com.mojang.logging.LogUtils;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.alrinix.crcore.currency.CurrencyType;
import net.alrinix.crcore.starterkit.StarterKitJsonComments;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

import org.slf4j.Logger;

/**
 * The shop's offers, read from config/crcore/shop.jsonc. A commented default is written when the
 * file is missing; offers that name an unknown item or currency are skipped with a warning.
 */
public final class ShopConfigManager {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Gson GSON = new Gson();
    private static volatile List<Offer> offers = List.of();

    /**
     * One offer; its number is its place in the list, shown to players. A price of -1 means the
     * offer cannot be bought (or sold); stock and sellLimit of -1 mean unlimited.
     */
    public record Offer(int number, String id, Item item, long buyPrice, long sellPrice, CurrencyType currency,
                        int stock, int sellLimit) {
        /**
         * The item's registry key as text, for example "minecraft:apple"; it is used in chat lines
         * and in wallet reasons.
         */
        public String itemId() {
            return BuiltInRegistries.ITEM.getKey(item).toString();
        }
    }

    private ShopConfigManager() {
    }

    public static void init(Path configDir) {
        Path file = configDir.resolve("crcore").resolve("shop.jsonc");
        try {
            ShopFile parsed = StarterKitJsonComments.readConfig(file, DEFAULT, ShopFile.class);
            List<Offer> read = new ArrayList<>();
            Set<String> ids = new HashSet<>();
            // A file that parses to null or has no "offers" array gives zero offers, and the
            // current list is then replaced with an empty one.
            for (OfferEntry entry : parsed == null || parsed.offers == null ? List.<OfferEntry>of() : parsed.offers) {
                // Numbers come from read.size() + 1, so skipped entries leave no gaps: if the
                // second of three entries is invalid, the third becomes offer 2. A null entry is
                // skipped like an invalid one.
                Offer offer = entry == null ? null : entry.toOffer(read.size() + 1);
                // Two offers with one id would share their stock and sell counts, so the later one is dropped.
                if (offer == null || !ids.add(offer.id())) {
                    LOGGER.warn("[CRCore][Shop] Skipping invalid or duplicate offer {} in {}", GSON.toJson(entry), file);
                    continue;
                }
                read.add(offer);
            }
            // The copy is published in one assignment; readers still holding the previous list
            // keep using it unchanged.
            offers = List.copyOf(read);
            LOGGER.info("[CRCore][Shop] Loaded {} offers from {}", read.size(), file);
        } catch (Exception e) {
            // A broken file keeps the offers read before (none at startup).
            LOGGER.error("[CRCore][Shop] Failed to read shop config {}", file, e);
        }
    }

    public static List<Offer> offers() {
        return offers;
    }

    /** The offer with this number, or null. */
    public static Offer offer(int number) {
        List<Offer> current = offers;
        // Offer numbers start at 1, so number 1 is index 0; zero, negative numbers and numbers
        // past the end all give null.
        return number >= 1 && number <= current.size() ? current.get(number - 1) : null;
    }

    private static final class ShopFile {
        List<OfferEntry> offers;
    }

    private static final class OfferEntry {
        String id;
        String item;
        /**
         * Prices are boxed so that a key left out of the file stays null and becomes -1 below,
         * which keeps it distinct from a real price of 0.
         */
        Long buy_price;
        Long sell_price;
        /**
         * Gson keeps these initializer values when a key is absent, because the class has a
         * no-argument constructor; an entry without "currency" therefore uses "realms".
         */
        String currency = "realms";
        int stock = -1;
        int sell_limit = -1;

        Offer toOffer(int number) {
            // tryParse gives null for malformed text, and an id with no registered item resolves
            // to null; either way the entry is rejected below.
            ResourceLocation itemId = item == null ? null : ResourceLocation.tryParse(item);
            Item resolved = itemId == null ? null : BuiltInRegistries.ITEM.getOptional(itemId).orElse(null);
            CurrencyType type = null;
            for (CurrencyType candidate : CurrencyType.values()) {
                // Compares the text with each CurrencyType constant's name, ignoring case; with no
                // match, type stays null and the entry is rejected.
                if (candidate.name().equalsIgnoreCase(currency)) type = candidate;
            }
            long buy = buy_price == null ? -1 : buy_price;
            long sell = sell_price == null ? -1 : sell_price;
            // && binds tighter than ||, so the entry fails when the item or currency is
            // unresolved, when it is air, or when neither price is set. A negative price counts as
            // unset: buy_price -3 with no sell_price is rejected.
            if (resolved == null || resolved == Items.AIR || type == null || buy < 0 && sell < 0) {
                return null;
            }
            // Without an explicit id, the offer is keyed by its item id. Stock and sell limits
            // below -1 are clamped, so a stock of -5 becomes -1, which means unlimited.
            return new Offer(number, id == null ? itemId.toString() : id, resolved, buy, sell, type,
                    Math.max(-1, stock), Math.max(-1, sell_limit));
        }
    }

    private static final String DEFAULT = """
{
  // ============================================================
  // CRCore shop
  // This file is comment friendly (//). Comments are ignored by CRCore.
  // Read at server start and by /crcore reload.
  //
  // Players open the shop with /shop, then use
  //   /shop buy <offer> <count>   and   /shop sell <offer> <count>
  // where <offer> is the offer's number: its place in the list below.
  //
  // Each offer:
  // - "item":       the item id, e.g. "minecraft:apple".
  // - "buy_price":  what players pay per item. Leave it out if the item cannot be bought.
  // - "sell_price": what players get per item. Leave it out if the item cannot be sold.
  // - "currency":   "realms" or "corrupted".
  // - "stock":      how many can be bought in all, by all players together; -1 = unlimited.
  //                 What is left is kept in the world folder (crcore/shop_stock.json).
  // - "sell_limit": how many one player may sell within the shop_sell_reset_hours window
  //                 of crcore-server.jsonc; -1 = unlimited.
  // - "id":         optional; names the offer in the saved stock and sell counts.
  //                 Defaults to the item id. Give it when two offers share an item.
  // ============================================================
  "offers": [
    { "item": "minecraft:apple", "buy_price": 5, "sell_price": 2, "currency": "realms", "stock": 64, "sell_limit": 32 },
    { "item": "minecraft:bread", "buy_price": 8, "currency": "realms" },
    { "item": "minecraft:diamond", "sell_price": 40, "currency": "realms", "sell_limit": 16 }
  ]
}
""";
}
