/*
 * Drives client screens against a test server in one process: the PvP and spectate lists, the
 * wallet dock that the inventory mixin adds, and the screen bound to the coin conversion menu.
 * PacketDistributor.localPlayer decides which player client sends come from. draw returns the
 * texts one render pass drew, and click sends a mouse press straight to the open screen.
 */
package net.alrinix.crcore.client;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.*;
import net.alrinix.crcore.TestWorld;
import net.alrinix.crcore.arena.*;
import net.alrinix.crcore.client.realmscoin.RealmsCoinConvertScreen;
import net.alrinix.crcore.client.wallet.*;
import net.alrinix.crcore.currency.*;
import net.alrinix.crcore.mixin.client.InventoryScreenMixin;
import net.alrinix.crcore.neoforge.RealmsCoinNeoForge;
import net.alrinix.crcore.neoforge.client.CRCoreNeoForgeClient;
import net.alrinix.crcore.neoforge.network.WalletNetNeoForge;
import net.alrinix.crcore.network.*;
import net.alrinix.crcore.realmscoin.RealmsCoinConvertMenu;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.*;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.*;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;
import org.spongepowered.asm.mixin.injection.callback.*;

class ClientTest {
    @TempDir Path dir;
    TestWorld world;
    ServerPlayer alice;
    Minecraft mc = Minecraft.getInstance();

    @BeforeEach
    void setUp() {
        var bus = BusBuilder.builder().build();
        WalletNetNeoForge.initFacade();
        WalletNetNeoForge.register(bus);
        bus.post(new RegisterPayloadHandlersEvent());
        CRCoreNeoForgeClient.registerModBus(bus);
        world = new TestWorld(dir);
        world.server.createLevel(ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(ArenaDimensionManager.dimensionId(ArenaType.ROCK))));
        PacketDistributor.localPlayer = alice = world.join("Alice");
    }

    List<String> draw(int x, int y) {
        var g = new GuiGraphics();
        mc.screen.render(g, x, y, 0);
        return g.drawn;
    }

    void click(int x, int y) {
        mc.screen.mouseClicked(x, y, 0);
    }

    // GUI 960x540: columns from x 274, rows from 42, footer at 500.
    @Test
    void pvpScreenPagesAndJoin() {
        ArenaManager.openPlayerVsPlayerGui(alice);
        assertTrue(draw(280, 45).containsAll(List.of("Rock - Open *", "Room: New Room")));
        // Replaces the listed rooms with 19 Ice rooms, enough to need a second page.
        WalletNet.sendToClient(alice, new CRCorePayloads.ArenaPvpStateS2C(
                Collections.nCopies(19, new CRCorePayloads.ArenaPvpEntry("ICE", "Ice", "Open", "", 0, 0, false, false))));
        assertTrue(draw(0, 0).contains("Page 1 of 2"));
        // The footer button at x 590 turns to page 2, which holds a single Ice row.
        click(590, 505);
        assertEquals(1, Collections.frequency(draw(0, 0), "Ice - Open"));
        click(390, 505); // refresh
        // Clicking the first row after the refresh joins its arena: the screen closes and Alice is
        // in an arena level.
        click(280, 45);
        assertTrue(mc.screen == null && ArenaDimensionManager.isArenaDimension(alice.serverLevel()));
    }

    /**
     * While Alice waits in a rock PvP room, Bob's spectate list shows that room as its first line.
     * Clicking that row closes the screen and puts him, spectating, in her level.
     */
    @Test
    void spectateScreenChoice() {
        ArenaManager.joinPlayerVsPlayerArena(alice, "ROCK");
        var bob = PacketDistributor.localPlayer = world.join("Bob");
        ArenaManager.openSpectateGui(bob);
        assertEquals("Rock room 1 - PvP Match: Alice is waiting for an opponent | PvP In Progress | cap - | 0 watching", draw(0, 0).get(0));
        click(340, 45);
        assertTrue(mc.screen == null && ArenaManager.isSpectating(bob) && bob.serverLevel() == alice.serverLevel());
    }

    /**
     * Finds the mixin's crcore$-prefixed method by name alone and invokes it on the open screen;
     * when no method has that name, it reads the field of that name instead.
     */
    Object mixin(String name, Object... args) throws Exception {
        for (var m : InventoryScreenMixin.class.getDeclaredMethods()) {
            if (m.getName().equals("crcore$" + name)) {
                m.setAccessible(true);
                return m.invoke(mc.screen, args);
            }
        }
        var f = InventoryScreenMixin.class.getDeclaredField("crcore$" + name);
        f.setAccessible(true);
        return f.get(mc.screen);
    }

    /**
     * Calls a mixin mouse or key handler with a trailing 0 and a fresh callback; a cancelled
     * callback means the mixin consumed the event and the screen never sees it.
     */
    boolean cancels(String handler, Object a, Object b) throws Exception {
        var cir = new CallbackInfoReturnable<Boolean>();
        mixin(handler, a, b, 0, cir);
        return cir.isCancelled();
    }

    /** A click as the game runs it: the mixin's head injection, then the screen. */
    void clickInventory(int x, int y) throws Exception {
        if (!cancels("mouseClicked", (double) x, (double) y)) click(x, y);
    }

    // Dock buttons (32x28) at 567,191/221; popups beside them at 600,195/227.
    @Test
    void inventoryDockAndPopup() throws Exception {
        // The server holds 120 while the client cache says 0, so the assert after init shows that
        // init fetches the balance.
        WalletService.set(alice, CurrencyType.REALMS, 120);
        WalletClientState.realmsBalance = 0;
        mc.setScreen(new InventoryScreenMixin(null, null, null) {
            protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) { }
        });
        mixin("init", new CallbackInfo());
        assertEquals(120, WalletClientState.realmsBalance);
        WalletService.add(alice, CurrencyType.CORRUPTED, 4, "test"); // a change reaches the client at once
        assertEquals(4, WalletClientState.corruptedBalance);
        var popup = (WalletPopup) mixin("popup");
        // Point 583,205 lies on the upper dock button (567 to 599, 191 to 219) and opens the
        // Realms popup; 583,235 lies on the lower one (221 to 249).
        clickInventory(583, 205);
        assertTrue(popup.getType() == CurrencyType.REALMS && popup.isInside(600, 195));
        clickInventory(583, 235);
        assertTrue(popup.getType() == CurrencyType.CORRUPTED && popup.isInside(600, 227));
        // Clicking the button of the open popup again hides it.
        clickInventory(583, 235);
        assertFalse(popup.isVisible());
        click(570, 240);
        // With the popup open, a click at 650,240 is consumed and keeps it open, while a click far
        // away at 10,10 passes through and closes it.
        assertTrue(cancels("mouseClicked", 650.0, 240.0) && popup.isVisible());
        assertFalse(cancels("mouseClicked", 10.0, 10.0) || popup.isVisible());
        click(570, 240);
        // Key 256 is Escape in GLFW: the first press closes the popup and is consumed, and the
        // second passes on to the screen.
        assertTrue(cancels("keyPressed", 256, 0) && !popup.isVisible());
        assertFalse(cancels("keyPressed", 256, 0));
    }

    @Test
    void coinMenuGetsItsScreen() throws Exception {
        var bus = BusBuilder.builder().build();
        RealmsCoinNeoForge.MENUS.register(bus);
        RealmsCoinConvertMenu.TYPE = RealmsCoinNeoForge.REALMSCOIN_CONVERT.get();
        CRCoreNeoForgeClient.registerModBus(bus);
        bus.post(new RegisterMenuScreensEvent());
        var menu = new RealmsCoinConvertMenu(1, alice.getInventory());
        var screen = assertInstanceOf(RealmsCoinConvertScreen.class, MenuScreens.create(menu, alice.getInventory(), alice.getName()));
        var labelY = AbstractContainerScreen.class.getDeclaredField("inventoryLabelY");
        labelY.setAccessible(true);
        // The 9-pixel label line must start below 34 and end by 49; for example, y 36 would fill
        // 36 to 45.
        int y = labelY.getInt(screen); // between the coin row (18-34) and the player's slots (from 49)
        assertTrue(y > 34 && y + 9 <= 49, "Inventory label at " + y);
    }
}
