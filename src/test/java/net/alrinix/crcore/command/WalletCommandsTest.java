package net.alrinix.crcore.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import net.alrinix.crcore.TestWorld;
import net.alrinix.crcore.chat.CRChatOpsSync;
import net.alrinix.crcore.currency.CurrencyType;
import net.alrinix.crcore.currency.WalletHistoryStorage;
import net.alrinix.crcore.currency.WalletService;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WalletCommandsTest {
    @TempDir
    Path dir;
    TestWorld world;
    ServerPlayer alice;
    ServerPlayer bob;

    @BeforeEach
    void setUp() {
        world = new TestWorld(dir);
        WalletAdminCommands.register(world.server.getCommands().getDispatcher());
        WalletCommands.registerAll(world.server.getCommands().getDispatcher(), null, null);
        WalletTxCommands.register(world.server.getCommands().getDispatcher());
        ConfirmService.clearAll();
        WalletHistoryStorage.clearCaches();
        alice = world.join("Alice");
        bob = world.join("Bob");
    }

    private static long realms(ServerPlayer player) {
        return WalletService.get(player, CurrencyType.REALMS);
    }

    /** The confirm id behind the newest clickable [Confirm] the player was sent. */
    private static String confirmId(ServerPlayer player) {
        List<Component> messages = player.receivedMessages();
        for (int i = messages.size() - 1; i >= 0; i--) {
            for (Component part : messages.get(i).getSiblings()) {
                ClickEvent click = part.getStyle().getClickEvent();
                if (click != null && click.value().startsWith("/wallet confirm ")) {
                    return click.value().substring("/wallet confirm ".length());
                }
            }
        }
        throw new AssertionError("no confirmation prompt");
    }

    @Test
    void consoleAdminAppliesAtOnceAndTakeStopsAtZero() {
        world.console("walletadmin give Alice realms 50");
        assertEquals(50, realms(alice));
        world.console("walletadmin take @a coins 80");
        assertEquals(0, realms(alice));
        world.console("walletadmin set Alice corrupted 7");
        assertEquals(7, WalletService.get(alice, CurrencyType.CORRUPTED));
        world.console("walletadmin reset corrupted Alice");
        assertEquals(0, WalletService.get(alice, CurrencyType.CORRUPTED));
        world.console("walletadmin give Alice gold 5");
        assertEquals(0, realms(alice));
        assertEquals("Reset the balance of 1 player(s).",
                world.server.consoleMessages().get(world.server.consoleMessages().size() - 1).getString());
    }

    @Test
    void playerAdminChangesOnlyAfterConfirmOnce() {
        world.server.getPlayerList().op(alice.getGameProfile());
        world.run(alice, "/walletadmin give Bob realms_coin 20");
        assertEquals(0, realms(bob));
        String id = confirmId(alice);
        world.run(bob, "/wallet confirm " + id);
        assertEquals(0, realms(bob));
        world.run(alice, "/wallet confirm " + id);
        world.run(alice, "/wallet confirm " + id);
        assertEquals(20, realms(bob));
        assertEquals("There is no such confirmation request.", TestWorld.lastText(alice));

        world.run(alice, "/walletadmin view Bob");
        List<String> texts = TestWorld.texts(alice);
        assertEquals(List.of("Wallet of Bob", "Realms Coins: 20", "Corrupted Realms Coins: 0"), texts.subList(texts.size() - 3, texts.size()));
        world.run(bob, "/walletadmin give Bob realms 5");
        assertEquals(20, realms(bob));
    }

    @Test
    void payMovesOnlyOnConfirmAndChecksTheBalanceAgain() {
        world.console("walletadmin give Alice realms 30");
        world.run(alice, "/pay Alice realms 5");
        assertEquals("You cannot pay yourself.", TestWorld.lastText(alice));
        world.run(alice, "/pay Bob gold 5");
        assertEquals("Unknown currency. Use realms_coin or corrupted_realms_coin.", TestWorld.lastText(alice));

        world.run(alice, "/pay Bob realms 25");
        assertEquals(0, realms(bob));
        world.run(alice, "/wallet confirm " + confirmId(alice));
        assertEquals(5, realms(alice));
        assertEquals(25, realms(bob));
        assertEquals("You received 25 Realms Coins from Alice.", TestWorld.lastText(bob));

        world.run(alice, "/pay Bob realms 5");
        String id = confirmId(alice);
        world.console("walletadmin take Alice realms 1");
        world.run(alice, "/wallet confirm " + id);
        assertEquals(4, realms(alice));
        assertEquals(25, realms(bob));
        assertEquals("You do not have enough for this payment.", TestWorld.lastText(alice));
    }

    @Test
    void promptExpiresAfterSixtySeconds() {
        world.console("walletadmin give Alice realms 10");
        world.run(alice, "/pay Bob realms 10");
        String id = confirmId(alice);
        world.tick(1199);
        ConfirmService.tick(world.server);
        world.tick(1);
        ConfirmService.tick(world.server);
        assertEquals("Your confirmation request expired.", TestWorld.lastText(alice));
        world.run(alice, "/wallet confirm " + id);
        assertEquals(0, realms(bob));
    }

    @Test
    void walletTxListsNewestFirstAndSurvivesClearingTheCache() {
        for (int i = 1; i <= 12; i++) {
            world.console("walletadmin give Alice realms " + i);
        }
        WalletHistoryStorage.clearCaches();
        world.run(alice, "/wallettx");
        List<String> texts = TestWorld.texts(alice);
        assertEquals("Wallet history (page 1 of 2)", texts.get(texts.size() - 11));
        assertTrue(texts.get(texts.size() - 10).contains("+12 Realms Coins -> 78 (admin)"));
        world.run(alice, "/wallettx 2");
        assertTrue(TestWorld.lastText(alice).contains("+1 Realms Coins -> 1 (admin)"));
    }

    @Test
    void operatorChangeIsSeenOnce() {
        CRChatOpsSync.reset();
        assertEquals(false, CRChatOpsSync.hasChanged(world.server));
        world.server.getPlayerList().op(bob.getGameProfile());
        assertEquals(true, CRChatOpsSync.hasChanged(world.server));
        assertEquals(false, CRChatOpsSync.hasChanged(world.server));
    }
}
