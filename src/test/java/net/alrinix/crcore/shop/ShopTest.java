/*
 * Drives the /shop command end to end in a TestWorld as Alice, who starts each test with 20 Realms
 * Coins. Each test writes fresh configs to a temporary folder, pins the sell-limit clock to the
 * mutable now field and clears the static sessions and caches, which would otherwise carry over
 * between tests in the same JVM. The helpers return Alice's last message, her balance, her apples
 * and the apple stock, which the tests check after each trade, flush or tick.
 */
package net.alrinix.crcore.shop;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.*;
import java.util.List;
import net.alrinix.crcore.TestWorld;
import net.alrinix.crcore.command.*;
import net.alrinix.crcore.config.CRCoreServerConfigManager;
import net.alrinix.crcore.currency.*;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.*;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

class ShopTest {
    @TempDir Path dir;
    TestWorld world;
    ServerPlayer alice;
    /**
     * Time in milliseconds as the sell-limit clock sees it; tests add to it to pass time, so 59 *
     * 60_000L moves 59 minutes on.
     */
    long now = 1_000_000_000L;

    @BeforeEach
    void setUp() throws Exception {
        Files.createDirectories(dir.resolve("crcore"));
        // 0 hours is raised to the 1 hour minimum.
        Files.writeString(dir.resolve("crcore/crcore-server.jsonc"), "{\"shop_sell_reset_hours\": 0}");
        // The offer with an unknown item is not listed and takes no number, so the diamond becomes
        // offer #2; it has no buy price, so it can only be sold, and it pays in Corrupted Realms
        // Coins.
        Files.writeString(dir.resolve("crcore/shop.jsonc"), """
                { // comments are allowed
                  "offers": [
                    { "item": "minecraft:apple", "buy_price": 5, "sell_price": 2, "stock": 3, "sell_limit": 4 },
                    { "item": "minecraft:no_such_item", "buy_price": 1 },
                    { "item": "minecraft:diamond", "sell_price": 40, "currency": "corrupted" }]}
                """);
        CRCoreServerConfigManager.init(dir);
        ShopConfigManager.init(dir);
        ShopSellLimitStorage.clock = () -> now;
        ShopServerLogic.clearSessions();
        ShopStockStorage.clearCaches();
        ShopSellLimitStorage.clearCaches();
        world = new TestWorld(dir.resolve("world"));
        var dispatcher = world.server.getCommands().getDispatcher();
        CRShopCommands.register(dispatcher);
        WalletAdminCommands.register(dispatcher);
        alice = world.join("Alice");
        world.console("walletadmin give Alice realms 20");
    }

    /** Runs /shop with the arguments as Alice (none opens it); gives the last line she was sent. */
    private String shop(String args) {
        // trim turns an empty argument into a bare /shop, which lists the offers and opens a
        // session.
        world.run(alice, ("/shop " + args).trim());
        return TestWorld.lastText(alice);
    }

    private void tick(int ticks) {
        world.tick(ticks);
        // The shop's own tick runs once after the world has advanced, so its idle-session and
        // periodic-write checks see the new tick count.
        ShopServerLogic.tick(world.server);
    }

    private long realms() {
        return WalletService.get(alice, CurrencyType.REALMS);
    }

    private int apples() {
        return alice.getInventory().countItem(Items.APPLE);
    }

    private int appleStock() {
        return ShopStockStorage.remaining(world.server, ShopConfigManager.offer(1));
    }

    @Test
    void listingThenBuyingTakesMoneyAndStockAndGivesItems() {
        shop("");
        var sent = alice.receivedMessages();
        // The apple line is the third-to-last message, with the diamond line after it and one more
        // line closing the list.
        var apple = sent.get(sent.size() - 3);
        assertEquals("#1 minecraft:apple  buy: 5 Realms Coins [Buy] (3 in stock)  sell: 2 Realms Coins [Sell] (you can sell 4 more)",
                apple.getString());
        assertEquals("/shop buy 1 1", apple.getSiblings().get(1).getSiblings().get(0).getStyle().getClickEvent().value());
        assertEquals("#2 minecraft:diamond  sell: 40 Corrupted Realms Coins [Sell]", sent.get(sent.size() - 2).getString());

        assertEquals("Bought 2 minecraft:apple for 10 Realms Coins.", shop("buy 1 2"));
        // Two apples at 5 each: 20 - 10 = 10 coins left, 2 apples, stock 3 - 2 = 1.
        assertEquals(List.of(10L, 2, 1), List.of(realms(), apples(), appleStock()));
    }

    @Test
    void buyingWithTooLittleMoneyOrStockOrAnUnbuyableOfferChangesNothing() {
        shop("");
        assertEquals("Only 3 left in stock.", shop("buy 1 4"));
        // Leaves 9 coins, one short of the 10 that two apples cost.
        world.console("walletadmin take Alice realms 11");
        assertEquals("You need 10 Realms Coins for this.", shop("buy 1 2"));
        assertEquals("Offer #2 cannot be bought.", shop("buy 2 1"));
        assertEquals("There is no offer #3.", shop("buy 3 1"));
        assertEquals(List.of(9L, 0, 3), List.of(realms(), apples(), appleStock()));
    }

    @Test
    void sellingPaysAndCountsTowardTheLimitUntilTheWindowEnds() {
        alice.getInventory().add(new ItemStack(Items.APPLE, 10));
        shop("");
        assertEquals("You have only 0 minecraft:diamond.", shop("sell 2 1"));
        // 3 apples at 2 each: 20 + 6 = 26 coins and 10 - 3 = 7 apples left.
        assertEquals("Sold 3 minecraft:apple for 6 Realms Coins.", shop("sell 1 3"));
        assertEquals(List.of(26L, 7), List.of(realms(), apples()));

        assertEquals("You can sell only 1 more of this until the sell limit resets.", shop("sell 1 2"));
        // The window is 1 hour because 0 was raised to the minimum, so at 59 minutes the sale is
        // still refused and the balance stays 26.
        now += 59 * 60_000L;
        shop("sell 1 2");
        assertEquals(26, realms());
        // At 60 minutes the window has ended and the count starts over, so all 4 sell: 26 + 8 = 34
        // coins and 7 - 4 = 3 apples.
        now += 60_000L;
        shop("sell 1 4");
        assertEquals(List.of(34L, 3), List.of(realms(), apples()));
    }

    @Test
    void stockAndSellCountsSurviveFlushAndClearingTheCaches() throws Exception {
        alice.getInventory().add(new ItemStack(Items.APPLE, 3));
        shop("");
        shop("buy 1 2");
        shop("sell 1 3");
        // The server stop order: flush, then clear.
        ShopServerLogic.flushStorage();
        ShopStockStorage.clearCaches();
        ShopSellLimitStorage.clearCaches();
        assertTrue(Files.exists(dir.resolve("world/crcore/shop_stock.json")));
        // Both caches were emptied, so these values can only come from what the flush wrote.
        assertEquals(1, appleStock());
        assertEquals(3, ShopSellLimitStorage.sold(world.server, alice.getUUID(), "minecraft:apple"));

        // The tick writes pending changes every 20 ticks as well.
        shop("buy 1 1");
        // The purchase empties the stock; after 20 ticks the change is on disk, so it reads back
        // as 0 even with the cache cleared.
        tick(20);
        ShopStockStorage.clearCaches();
        assertEquals(0, appleStock());
    }

    @Test
    void tradingNeedsASessionThatClosesWhenIdleOrOnLogout() {
        assertEquals("Open the shop with /shop first.", shop("buy 1 1"));
        shop("");
        // One tick short of the 6000-tick idle limit, so the session is still open, and the
        // purchase goes through and restarts the idle count.
        tick(5999);
        shop("buy 1 1");
        assertEquals(1, apples());
        // 6000 idle ticks after that purchase, 5 minutes at 20 ticks a second, close the session.
        tick(6000);
        assertEquals("Your shop session closed after 5 minutes without use.", TestWorld.lastText(alice));
        shop("buy 1 1");
        assertEquals(1, apples());

        shop("");
        // Closing directly, as a logout would, ends the session at once without any idle wait.
        ShopServerLogic.closeSession(alice.getUUID());
        assertEquals("Open the shop with /shop first.", shop("buy 1 1"));
    }
}
