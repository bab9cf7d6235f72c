package net.alrinix.crcore.shop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.alrinix.crcore.TestWorld;
import net.alrinix.crcore.command.CRShopCommands;
import net.alrinix.crcore.command.WalletAdminCommands;
import net.alrinix.crcore.config.CRCoreServerConfigManager;
import net.alrinix.crcore.currency.CurrencyType;
import net.alrinix.crcore.currency.WalletService;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ShopTest {
    @TempDir
    Path dir;
    TestWorld world;
    ServerPlayer alice;
    long now = 1_000_000_000L;

    @BeforeEach
    void setUp() throws Exception {
        Path config = dir.resolve("config");
        Files.createDirectories(config.resolve("crcore"));
        // 0 hours is raised to the 1 hour minimum.
        Files.writeString(config.resolve("crcore/crcore-server.jsonc"), "{\"shop_sell_reset_hours\": 0}");
        Files.writeString(config.resolve("crcore/shop.jsonc"), """
                {
                  // comments are allowed
                  "offers": [
                    { "item": "minecraft:apple", "buy_price": 5, "sell_price": 2, "stock": 3, "sell_limit": 4 },
                    { "item": "minecraft:no_such_item", "buy_price": 1 },
                    { "item": "minecraft:diamond", "sell_price": 40, "currency": "corrupted" }
                  ]
                }
                """);
        CRCoreServerConfigManager.init(config);
        ShopConfigManager.init(config);
        ShopSellLimitStorage.clock = () -> now;
        ShopServerLogic.clearSessions();
        ShopStockStorage.clearCaches();
        ShopSellLimitStorage.clearCaches();
        world = new TestWorld(dir.resolve("world"));
        CRShopCommands.register(world.server.getCommands().getDispatcher());
        WalletAdminCommands.register(world.server.getCommands().getDispatcher());
        alice = world.join("Alice");
        world.console("walletadmin give Alice realms 20");
    }

    private long realms() {
        return WalletService.get(alice, CurrencyType.REALMS);
    }

    private int apples() {
        return alice.getInventory().countItem(Items.APPLE);
    }

    @Test
    void listingThenBuyingTakesMoneyAndStockAndGivesItems() {
        world.run(alice, "/shop");
        List<Component> sent = alice.receivedMessages();
        Component apple = sent.get(sent.size() - 3);
        assertEquals("#1 minecraft:apple  buy: 5 Realms Coins [Buy] (3 in stock)  sell: 2 Realms Coins [Sell] (you can sell 4 more)",
                apple.getString());
        assertEquals("/shop buy 1 1", apple.getSiblings().get(1).getSiblings().get(0).getStyle().getClickEvent().value());
        assertEquals("#2 minecraft:diamond  sell: 40 Corrupted Realms Coins [Sell]", sent.get(sent.size() - 2).getString());

        world.run(alice, "/shop buy 1 2");
        assertEquals("Bought 2 minecraft:apple for 10 Realms Coins.", TestWorld.lastText(alice));
        assertEquals(10, realms());
        assertEquals(2, apples());
        assertEquals(1, ShopStockStorage.remaining(world.server, ShopConfigManager.offer(1)));
    }

    @Test
    void buyingWithTooLittleMoneyOrStockOrAnUnbuyableOfferChangesNothing() {
        world.run(alice, "/shop");
        world.run(alice, "/shop buy 1 4");
        assertEquals("Only 3 left in stock.", TestWorld.lastText(alice));
        world.console("walletadmin take Alice realms 11");
        world.run(alice, "/shop buy 1 2");
        assertEquals("You need 10 Realms Coins for this.", TestWorld.lastText(alice));
        world.run(alice, "/shop buy 2 1");
        assertEquals("Offer #2 cannot be bought.", TestWorld.lastText(alice));
        world.run(alice, "/shop buy 3 1");
        assertEquals("There is no offer #3.", TestWorld.lastText(alice));
        assertEquals(9, realms());
        assertEquals(0, apples());
        assertEquals(3, ShopStockStorage.remaining(world.server, ShopConfigManager.offer(1)));
    }

    @Test
    void sellingPaysAndCountsTowardTheLimitUntilTheWindowEnds() {
        alice.getInventory().add(new ItemStack(Items.APPLE, 10));
        world.run(alice, "/shop");
        world.run(alice, "/shop sell 2 1");
        assertEquals("You have only 0 minecraft:diamond.", TestWorld.lastText(alice));
        world.run(alice, "/shop sell 1 3");
        assertEquals("Sold 3 minecraft:apple for 6 Realms Coins.", TestWorld.lastText(alice));
        assertEquals(26, realms());
        assertEquals(7, apples());

        world.run(alice, "/shop sell 1 2");
        assertEquals("You can sell only 1 more of this until the sell limit resets.", TestWorld.lastText(alice));
        now += 59 * 60_000L;
        world.run(alice, "/shop sell 1 2");
        assertEquals(26, realms());
        now += 60_000L;
        world.run(alice, "/shop sell 1 4");
        assertEquals(34, realms());
        assertEquals(3, apples());
    }

    @Test
    void stockAndSellCountsSurviveFlushAndClearingTheCaches() throws Exception {
        alice.getInventory().add(new ItemStack(Items.APPLE, 3));
        world.run(alice, "/shop");
        world.run(alice, "/shop buy 1 2");
        world.run(alice, "/shop sell 1 3");
        // The server stop order: flush, then clear.
        ShopServerLogic.flushStorage();
        ShopStockStorage.clearCaches();
        ShopSellLimitStorage.clearCaches();
        assertTrue(Files.exists(dir.resolve("world/crcore/shop_stock.json")));
        assertEquals(1, ShopStockStorage.remaining(world.server, ShopConfigManager.offer(1)));
        assertEquals(3, ShopSellLimitStorage.sold(world.server, alice.getUUID(), "minecraft:apple"));

        // The tick writes pending changes every 20 ticks as well.
        world.run(alice, "/shop buy 1 1");
        world.tick(20);
        ShopServerLogic.tick(world.server);
        ShopStockStorage.clearCaches();
        assertEquals(0, ShopStockStorage.remaining(world.server, ShopConfigManager.offer(1)));
    }

    @Test
    void tradingNeedsASessionThatClosesWhenIdleOrOnLogout() {
        world.run(alice, "/shop buy 1 1");
        assertEquals("Open the shop with /shop first.", TestWorld.lastText(alice));
        world.run(alice, "/shop");
        world.tick(5999);
        ShopServerLogic.tick(world.server);
        world.run(alice, "/shop buy 1 1");
        assertEquals(1, apples());
        world.tick(6000);
        ShopServerLogic.tick(world.server);
        assertEquals("Your shop session closed after 5 minutes without use.", TestWorld.lastText(alice));
        world.run(alice, "/shop buy 1 1");
        assertEquals(1, apples());

        world.run(alice, "/shop");
        ShopServerLogic.closeSession(alice.getUUID());
        world.run(alice, "/shop buy 1 1");
        assertEquals("Open the shop with /shop first.", TestWorld.lastText(alice));
    }

    @Test
    void missingConfigGetsACommentedDefault() throws Exception {
        ShopConfigManager.init(dir.resolve("fresh"));
        assertTrue(Files.readString(dir.resolve("fresh/crcore/shop.jsonc")).contains("// CRCore shop"));
        assertEquals(3, ShopConfigManager.offers().size());
    }
}
