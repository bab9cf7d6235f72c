/*
 * Runs the chat shop for players. open, buy and sell are called from commands and share the
 * SESSIONS map of player id to the last tick the session was used. buy and sell first pass through
 * usableOffer, which rejects players without a session and refreshes the session's tick. Stock and
 * sell counts go through ShopStockStorage and ShopSellLimitStorage, which only mark changes as
 * pending. tick must be called once per server tick to expire idle sessions and flush that
 * storage; closeSession and clearSessions drop sessions from outside.
 */
package net.alrinix.crcore.shop;

import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.alrinix.crcore.command.WalletAdminCommands;
import net.alrinix.crcore.currency.CurrencyType;
import net.alrinix.crcore.currency.WalletService;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

/**
 * The chat shop. /shop opens a session and lists the offers; buying and selling need an open
 * session, which closes after 5 minutes without use or on logout. Stock and sell counts change in
 * memory and are written every second and on server stop.
 */
public final class ShopServerLogic {
    /**
     * 5 minutes at 20 ticks per second is 6000 ticks.
     */
    private static final int IDLE_TICKS = 5 * 60 * 20;
    private static final int FLUSH_INTERVAL_TICKS = 20;
    /** Server tick of each open session's last use. */
    private static final Map<UUID, Integer> SESSIONS = new ConcurrentHashMap<>();

    private ShopServerLogic() {
    }

    /** Opens (or refreshes) the player's session and lists the offers with clickable buy and sell. */
    public static int open(ServerPlayer player) {
        // put overwrites any earlier tick, so running /shop again restarts the idle timer.
        SESSIONS.put(player.getUUID(), player.getServer().getTickCount());
        player.sendSystemMessage(Component.translatable("crcore.shop.title").withStyle(s -> s.withBold(true)));
        if (ShopConfigManager.offers().isEmpty()) {
            player.sendSystemMessage(Component.translatable("crcore.shop.empty").withStyle(ChatFormatting.GRAY));
            return 1;
        }
        for (ShopConfigManager.Offer offer : ShopConfigManager.offers()) {
            MutableComponent line = Component.translatable("crcore.shop.offer", offer.number(), offer.itemId());
            if (offer.buyPrice() >= 0) {
                line.append(Component.translatable("crcore.shop.offer.buy", offer.buyPrice(), currencyName(offer.currency())))
                        .append(button("crcore.shop.button.buy", ChatFormatting.GREEN, "/shop buy " + offer.number() + " 1"));
                // remaining returns -1 for an unlimited offer, which is shown as unlimited instead
                // of a count.
                int stock = ShopStockStorage.remaining(player.getServer(), offer);
                line.append(stock < 0 ? Component.translatable("crcore.shop.offer.unlimited")
                        : Component.translatable("crcore.shop.offer.stock", stock));
            }
            if (offer.sellPrice() >= 0) {
                line.append(Component.translatable("crcore.shop.offer.sell", offer.sellPrice(), currencyName(offer.currency())))
                        .append(button("crcore.shop.button.sell", ChatFormatting.GOLD, "/shop sell " + offer.number() + " 1"));
                if (offer.sellLimit() >= 0) {
                    // Shown only for limited offers, because allowance returns Integer.MAX_VALUE
                    // for unlimited ones.
                    line.append(Component.translatable("crcore.shop.offer.allowance", allowance(player, offer)));
                }
            }
            player.sendSystemMessage(line);
        }
        player.sendSystemMessage(Component.translatable("crcore.shop.hint").withStyle(ChatFormatting.GRAY));
        return 1;
    }

    /** The button puts the command in the chat box with a count of 1, so the player can change the count. */
    private static MutableComponent button(String key, ChatFormatting color, String command) {
        return Component.literal(" ").append(Component.translatable(key).withStyle(color)
                .withStyle(s -> s.withClickEvent(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, command))));
    }

    public static int buy(ServerPlayer player, int number, int count) {
        ShopConfigManager.Offer offer = usableOffer(player, number);
        if (offer == null) {
            return 0;
        }
        if (offer.buyPrice() < 0) {
            return fail(player, "crcore.shop.error.not_buyable", number);
        }
        MinecraftServer server = player.getServer();
        int stock = ShopStockStorage.remaining(server, offer);
        // Stock is checked before money: with 3 left and a request for 5, the purchase fails and
        // reports 3.
        if (stock >= 0 && stock < count) {
            return fail(player, "crcore.shop.error.stock", stock);
        }
        // An overflowing cost becomes Long.MAX_VALUE, so the funds check rejects it unless the
        // balance equals that value.
        long cost = total(offer.buyPrice(), count);
        if (WalletService.get(player, offer.currency()) < cost) {
            return fail(player, "crcore.shop.error.funds", cost, currencyName(offer.currency()));
        }
        // The cost is taken as a negative amount, and the reason text records the count and the
        // item id.
        WalletService.add(player, offer.currency(), -cost, "shop: bought " + count + " " + offer.itemId());
        ShopStockStorage.take(server, offer, count);
        // The items are split into stacks no larger than the item's default maximum: 100 apples
        // with a maximum of 64 become a stack of 64, then a stack of 36.
        for (int left = count; left > 0; ) {
            ItemStack stack = new ItemStack(offer.item(), Math.min(left, offer.item().getDefaultMaxStackSize()));
            left -= stack.getCount();
            // What does not fit in the inventory is dropped at the player's feet rather than lost.
            if (!player.getInventory().add(stack)) {
                player.drop(stack, false);
            }
        }
        player.sendSystemMessage(Component.translatable("crcore.shop.bought", count, offer.itemId(), cost,
                currencyName(offer.currency())).withStyle(ChatFormatting.GREEN));
        return 1;
    }

    public static int sell(ServerPlayer player, int number, int count) {
        ShopConfigManager.Offer offer = usableOffer(player, number);
        if (offer == null) {
            return 0;
        }
        if (offer.sellPrice() < 0) {
            return fail(player, "crcore.shop.error.not_sellable", number);
        }
        int allowance = allowance(player, offer);
        // With a limit of 32 and 30 already sold, the allowance is 2, so selling 5 fails and
        // reports 2.
        if (allowance < count) {
            return fail(player, "crcore.shop.error.limit", allowance);
        }
        Inventory inventory = player.getInventory();
        // countItem totals this item across the inventory, so a sale can draw from several partial
        // stacks.
        int held = inventory.countItem(offer.item());
        if (held < count) {
            return fail(player, "crcore.shop.error.items", held, offer.itemId());
        }
        // Walks the slots in index order and shrinks each matching stack until the requested count
        // has been taken.
        for (int slot = 0, left = count; slot < inventory.getContainerSize() && left > 0; slot++) {
            ItemStack stack = inventory.getItem(slot);
            if (stack.is(offer.item())) {
                int taken = Math.min(left, stack.getCount());
                stack.shrink(taken);
                left -= taken;
            }
        }
        long payout = total(offer.sellPrice(), count);
        WalletService.add(player, offer.currency(), payout, "shop: sold " + count + " " + offer.itemId());
        // Sell counts are recorded only for limited offers; unlimited offers never touch the
        // sell-limit file.
        if (offer.sellLimit() >= 0) {
            ShopSellLimitStorage.add(player.getServer(), player.getUUID(), offer.id(), count);
        }
        player.sendSystemMessage(Component.translatable("crcore.shop.sold", count, offer.itemId(), payout,
                currencyName(offer.currency())).withStyle(ChatFormatting.GREEN));
        return 1;
    }

    /** The offer, if the player has an open session (which this use keeps open) and the offer exists. */
    private static ShopConfigManager.Offer usableOffer(ServerPlayer player, int number) {
        // computeIfPresent returns null when the player has no session; otherwise it stores the
        // current tick, which keeps the session open for another 5 minutes.
        if (SESSIONS.computeIfPresent(player.getUUID(), (id, tick) -> player.getServer().getTickCount()) == null) {
            fail(player, "crcore.shop.error.no_session");
            return null;
        }
        ShopConfigManager.Offer offer = ShopConfigManager.offer(number);
        if (offer == null) {
            fail(player, "crcore.shop.error.offer", number);
        }
        return offer;
    }

    /** How many more of the offer the player may sell in this window. */
    private static int allowance(ServerPlayer player, ShopConfigManager.Offer offer) {
        if (offer.sellLimit() < 0) {
            return Integer.MAX_VALUE;
        }
        // The result is clamped at 0 in case the limit was lowered below what the player already
        // sold: a limit of 10 with 16 sold gives 0, not -6.
        return Math.max(0, offer.sellLimit() - ShopSellLimitStorage.sold(player.getServer(), player.getUUID(), offer.id()));
    }

    /** Price times count; an overflow gives Long.MAX_VALUE, which only a full balance covers. */
    private static long total(long price, int count) {
        // For example, price 5 and count 3 give 15. If the multiplication wraps, dividing by count
        // no longer returns price, and that is how the overflow is caught; a count of 0 skips the
        // division.
        long total = price * count;
        return count != 0 && total / count != price ? Long.MAX_VALUE : total;
    }

    private static int fail(ServerPlayer player, String key, Object... args) {
        player.sendSystemMessage(Component.translatable(key, args).withStyle(ChatFormatting.RED));
        return 0;
    }

    private static Component currencyName(CurrencyType type) {
        return Component.translatable(WalletAdminCommands.currencyNameKey(type));
    }

    /** Closes sessions idle for 5 minutes and writes pending storage once a second. */
    public static void tick(MinecraftServer server) {
        int now = server.getTickCount();
        Iterator<Map.Entry<UUID, Integer>> it = SESSIONS.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Integer> session = it.next();
            // An expired entry is removed through the iterator while the loop runs; if its player
            // is offline, no message is sent.
            if (now - session.getValue() >= IDLE_TICKS) {
                it.remove();
                ServerPlayer player = server.getPlayerList().getPlayer(session.getKey());
                if (player != null) {
                    player.sendSystemMessage(Component.translatable("crcore.shop.closed").withStyle(ChatFormatting.GRAY));
                }
            }
        }
        // Flushes every 20 ticks, which is once a second at the normal tick rate.
        if (now % FLUSH_INTERVAL_TICKS == 0) {
            flushStorage();
        }
    }

    public static void closeSession(UUID playerId) {
        // Drops only the session; stored stock and sell counts are not affected.
        SESSIONS.remove(playerId);
    }

    public static void clearSessions() {
        // Removes every session, so any later buy or sell needs /shop again.
        SESSIONS.clear();
    }

    public static void flushStorage() {
        // Each storage writes only its pending changes; a failed write stays pending and is
        // retried on the next flush.
        ShopStockStorage.flush();
        ShopSellLimitStorage.flush();
    }
}
