/*
 * Tests the first-join messages, the starter reward, the Realms coin menu, the hardcoded recipes
 * and the creative tab, each against a fresh TestWorld in a temporary folder. The mod's blocks,
 * items, tabs and menus are registered once for the class on a private event bus, and the coin
 * menu's type is taken from that registration before any test opens the menu. Settings are
 * switched off by rewriting the server config file and reloading it.
 */
package net.alrinix.crcore.starterkit;

import static net.alrinix.crcore.TestWorld.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.*;
import java.util.List;
import net.alrinix.crcore.TestWorld;
import net.alrinix.crcore.command.RealmsCoinCommand;
import net.alrinix.crcore.config.CRCoreServerConfigManager;
import net.alrinix.crcore.currency.*;
import net.alrinix.crcore.firstjoinmessage.FirstJoinMessageManager;
import net.alrinix.crcore.neoforge.*;
import net.alrinix.crcore.neoforge.event.CRStarterTickNeoForge;
import net.alrinix.crcore.realmscoin.RealmsCoinConvertMenu;
import net.alrinix.crcore.recipe.HardcodedRecipes;
import net.alrinix.crcore.starter.CRStarterFlow;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.*;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

class FirstJoinAndItemsTest {
    @TempDir Path dir;
    TestWorld world;
    ServerPlayer alice;

    @BeforeAll
    static void registerModContent() {
        var modBus = BusBuilder.builder().build();
        CRBlocksNeoForge.BLOCKS.register(modBus);
        CRItemsNeoForge.ITEMS.register(modBus);
        CRCreativeTabsNeoForge.CREATIVE_TABS.register(modBus);
        RealmsCoinNeoForge.MENUS.register(modBus);
        // Must follow the MENUS registration above, since it reads the registered menu type that
        // /realmscoin opens.
        RealmsCoinConvertMenu.TYPE = RealmsCoinNeoForge.REALMSCOIN_CONVERT.get();
    }

    @BeforeEach
    void setUp() {
        world = new TestWorld(dir.resolve("world"));
        alice = world.join("Alice");
    }

    private static int count(ServerPlayer player, Item item) {
        return player.getInventory().countItem(item);
    }

    private void turnOff(String setting) throws Exception {
        // Replaces the whole config file with this one setting set to false, then reloads it so
        // the change applies without a restart.
        Files.writeString(dir.resolve("crcore/crcore-server.jsonc"), "{\"" + setting + "\": false}");
        CRCoreServerConfigManager.reload();
    }

    private static Item register(String id) {
        // Registers a plain item under another mod's id, so code that hands the item out by id
        // finds it and the test can count it.
        return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.parse(id), new Item(new Item.Properties()));
    }

    @Test
    void firstJoinGreetsAndBroadcastsLaterJoinsWelcomeBack() throws Exception {
        CRCoreServerConfigManager.init(dir);
        FirstJoinMessageManager.init(dir);
        FirstJoinMessageManager.initWorld(world.server);
        // Alice's login comes first, so she is already online to receive Bob's first-join
        // broadcast.
        FirstJoinMessageManager.onPlayerLogin(alice);
        var bob = world.join("Bob");
        FirstJoinMessageManager.onPlayerLogin(bob);
        // A first join sends Bob two lines.
        assertEquals(List.of("Welcome to Cobblemon Realms, Bob!", "Talk to Professor Oak to choose your first Pokemon."), texts(bob));
        assertEquals("Bob joined Cobblemon Realms for the first time!", lastText(alice));

        // Reading the world's record again now counts Bob as seen, so his next login is a return.
        FirstJoinMessageManager.initWorld(world.server);
        FirstJoinMessageManager.onPlayerLogin(bob);
        assertEquals("Welcome back, Bob!", lastText(bob));
        turnOff("join_message_enabled");
        FirstJoinMessageManager.onPlayerLogin(bob);
        // With the setting off, no line is added: Bob still has his two first-join lines and the
        // welcome back.
        assertEquals(3, texts(bob).size());
    }

    @Test
    void starterFlowRewardsOnceTheStarterIsChosen() throws Exception {
        Item pokedex = register("cobblemon:pokedex_red"), badgeBox = register("pokebadges:badge_box");
        NeoForge.EVENT_BUS.register(new CRStarterTickNeoForge());
        alice.addTag(CRStarterFlow.TAG_OAK_PENDING);
        world.tick(1000);
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(alice)); // no starter yet: an answer kept until tick 1100
        setUp(); // the world opened again in this process, its tick counter back at 0
        // setUp made a new alice, so the pending tag is added to her again.
        alice.addTag(CRStarterFlow.TAG_OAK_PENDING);
        // Marks the starter as chosen in the player data file under the world folder, named by
        // Alice's UUID.
        Path data = dir.resolve("world/cobblemonplayerdata/" + alice.getUUID() + ".json");
        Files.createDirectories(data.getParent());
        Files.writeString(data, "{\"starterSelected\": true}");
        world.tick(20);
        // Posted twice; the counts of 1 below show the reward is handed out only once.
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(alice));
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(alice));
        assertEquals(List.of(1, 1), List.of(count(alice, pokedex), count(alice, badgeBox)));
        assertFalse(alice.getTags().contains(CRStarterFlow.TAG_OAK_PENDING));
    }

    @Test
    void coinsInTheMenuBecomeBalanceAndOtherItemsComeBack() {
        RealmsCoinCommand.register(world.server.getCommands().getDispatcher());
        world.run(alice, "/realmscoin");
        var menu = alice.containerMenu;
        // Slots 0 to 2 hold 5 coins, 2 corrupted coins and 3 apples; closing the menu does the
        // conversion.
        menu.slots.get(0).set(new ItemStack(CRItemsNeoForge.REALMS_COIN.get(), 5));
        menu.slots.get(1).set(new ItemStack(CRItemsNeoForge.CORRUPTED_REALMS_COIN.get(), 2));
        menu.slots.get(2).set(new ItemStack(Items.APPLE, 3));
        alice.closeContainer();
        // Each coin adds 1 to its own currency: 5 Realms and 2 Corrupted.
        assertEquals(List.of(5L, 2L), List.of(WalletService.get(alice, CurrencyType.REALMS), WalletService.get(alice, CurrencyType.CORRUPTED)));
        // The apples are given back to the inventory rather than consumed.
        assertEquals(3, count(alice, Items.APPLE));
    }

    @Test
    void recipesAreInjectedOnceAndTheTabListsItsItemsInOrder() {
        HardcodedRecipes.ensureInjected(world.server);
        // The second call adds nothing, so only 2 recipes are found.
        HardcodedRecipes.ensureInjected(world.server);
        var recipes = world.server.getRecipeManager();
        assertEquals(2, recipes.getRecipes().size());
        assertTrue(recipes.byKey(ResourceLocation.parse("cobblemonrealms:ram_horns")).isPresent());

        var tab = CRCreativeTabsNeoForge.CRCORE_TAB.get();
        // Fills the tab's display list, whose order is checked below.
        tab.buildContents(new CreativeModeTab.ItemDisplayParameters());
        assertEquals(List.of("cobblemonrealms:arena_entry_block", "cobblemonrealms:arena_exit_block", "cobblemonrealms:realms_coin",
                        "cobblemonrealms:corrupted_realms_coin", "cobblemonrealms:1coolest_glasses", "cobblemonrealms:ram_horns"),
                tab.getDisplayItems().stream().map(stack -> stack.getItem().toString()).toList());
    }
}
