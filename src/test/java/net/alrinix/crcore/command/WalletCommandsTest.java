/*
 * Runs the wallet commands through the console and through players. It covers admin grants and
 * resets, player admin actions and payments that need a confirm, the paged transaction history,
 * and operator change detection. Each test gets a fresh world with Alice and Bob, and setUp clears
 * the confirmation and history caches that live outside the world so that nothing carries over
 * between tests.
 */
package net.alrinix.crcore.command;

import static net.alrinix.crcore.TestWorld.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.List;
import net.alrinix.crcore.TestWorld;
import net.alrinix.crcore.chat.CRChatOpsSync;
import net.alrinix.crcore.currency.*;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

class WalletCommandsTest {
    @TempDir Path dir;
    TestWorld world;
    ServerPlayer alice;
    ServerPlayer bob;

    @BeforeEach
    void setUp() {
        world = new TestWorld(dir);
        var dispatcher = world.server.getCommands().getDispatcher();
        WalletAdminCommands.register(dispatcher);
        WalletCommands.registerAll(dispatcher, null, null);
        WalletTxCommands.register(dispatcher);
        ConfirmService.clearAll();
        WalletHistoryStorage.clearCaches();
        alice = world.join("Alice");
        bob = world.join("Bob");
    }

    private void admin(String args) {
        world.console("walletadmin " + args);
    }

    private static long realms(ServerPlayer player) {
        return WalletService.get(player, CurrencyType.REALMS);
    }

    /** The confirm id behind the newest clickable [Confirm] the player was sent. */
    private static String confirmId(ServerPlayer player) {
        // Looks through every part of every message for a click action that starts with /wallet
        // confirm, keeps the last one found, and throws if there is none.
        return player.receivedMessages().stream().flatMap(message -> message.getSiblings().stream())
                .map(part -> part.getStyle().getClickEvent())
                .filter(click -> click != null && click.value().startsWith("/wallet confirm "))
                .reduce((older, newer) -> newer).orElseThrow().value().substring("/wallet confirm ".length());
    }

    @Test
    void consoleAdminAppliesAtOnceAndTakeStopsAtZero() {
        admin("give Alice realms 50");
        assertEquals(50, realms(alice));
        // Taking 80 from a balance of 50 leaves 0, not -30; both the @a selector and the coins
        // name work.
        admin("take @a coins 80");
        assertEquals(0, realms(alice));
        admin("set Alice corrupted 7");
        assertEquals(7, WalletService.get(alice, CurrencyType.CORRUPTED));
        admin("reset corrupted Alice");
        assertEquals(0, WalletService.get(alice, CurrencyType.CORRUPTED));
        // An unknown currency changes nothing.
        admin("give Alice gold 5");
        assertEquals(0, realms(alice));
        var console = world.server.consoleMessages();
        assertEquals("Reset the balance of 1 player(s).", console.get(console.size() - 1).getString());
    }

    @Test
    void playerAdminChangesOnlyAfterConfirmOnce() {
        world.server.getPlayerList().op(alice.getGameProfile());
        world.run(alice, "/walletadmin give Bob realms_coin 20");
        assertEquals(0, realms(bob));
        String id = confirmId(alice);
        // Bob cannot use Alice's request; her first confirm grants 20 and her second finds no
        // request, so the grant is applied only once.
        world.run(bob, "/wallet confirm " + id);
        assertEquals(0, realms(bob));
        world.run(alice, "/wallet confirm " + id);
        world.run(alice, "/wallet confirm " + id);
        assertEquals(20, realms(bob));
        assertEquals("There is no such confirmation request.", lastText(alice));

        world.run(alice, "/walletadmin view Bob");
        var texts = texts(alice);
        assertEquals(List.of("Wallet of Bob", "Realms Coins: 20", "Corrupted Realms Coins: 0"), texts.subList(texts.size() - 3, texts.size()));
        // Without operator rights, Bob's own grant does nothing.
        world.run(bob, "/walletadmin give Bob realms 5");
        assertEquals(20, realms(bob));
    }

    @Test
    void payMovesOnlyOnConfirmChecksTheBalanceAgainAndExpiresAfterSixtySeconds() {
        admin("give Alice realms 30");
        world.run(alice, "/pay Alice realms 5");
        assertEquals("You cannot pay yourself.", lastText(alice));
        world.run(alice, "/pay Bob gold 5");
        assertEquals("Unknown currency. Use realms_coin or corrupted_realms_coin.", lastText(alice));

        world.run(alice, "/pay Bob realms 25");
        assertEquals(0, realms(bob));
        world.run(alice, "/wallet confirm " + confirmId(alice));
        assertEquals(List.of(5L, 25L), List.of(realms(alice), realms(bob)));
        assertEquals("You received 25 Realms Coins from Alice.", lastText(bob));

        world.run(alice, "/pay Bob realms 5");
        // The balance is checked again at confirm time: after the console takes 1, Alice holds 4,
        // so the payment of 5 is refused.
        String id = confirmId(alice);
        admin("take Alice realms 1");
        world.run(alice, "/wallet confirm " + id);
        assertEquals(List.of(4L, 25L), List.of(realms(alice), realms(bob)));
        assertEquals("You do not have enough for this payment.", lastText(alice));

        world.run(alice, "/pay Bob realms 4");
        id = confirmId(alice);
        // 1200 ticks are 60 s at 20 ticks per second; ConfirmService.tick then expires the
        // request, and confirming it later moves nothing.
        world.tick(1200);
        ConfirmService.tick(world.server);
        assertEquals("Your confirmation request expired.", lastText(alice));
        world.run(alice, "/wallet confirm " + id);
        assertEquals(25, realms(bob));
    }

    @Test
    void walletTxListsNewestFirstAndSurvivesClearingTheCache() {
        // Grants 1 through 12, 78 in all; clearing the cache makes /wallettx read the stored
        // history.
        for (int i = 1; i <= 12; i++) {
            admin("give Alice realms " + i);
        }
        WalletHistoryStorage.clearCaches();
        world.run(alice, "/wallettx");
        var texts = texts(alice);
        // The header sits above ten entries, newest first, so +12 comes first with the full 78,
        // and page 2 holds the other two, ending with +1.
        assertEquals("Wallet history (page 1 of 2)", texts.get(texts.size() - 11));
        assertTrue(texts.get(texts.size() - 10).contains("+12 Realms Coins -> 78 (admin)"));
        world.run(alice, "/wallettx 2");
        assertTrue(lastText(alice).contains("+1 Realms Coins -> 1 (admin)"));
    }

    @Test
    void operatorChangeIsSeenOnce() {
        CRChatOpsSync.reset();
        assertFalse(CRChatOpsSync.hasChanged(world.server));
        world.server.getPlayerList().op(bob.getGameProfile());
        assertTrue(CRChatOpsSync.hasChanged(world.server));
        assertFalse(CRChatOpsSync.hasChanged(world.server));
    }
}
