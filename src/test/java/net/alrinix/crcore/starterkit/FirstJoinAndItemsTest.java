package net.alrinix.crcore.starterkit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.alrinix.crcore.TestWorld;
import net.alrinix.crcore.command.RealmsCoinCommand;
import net.alrinix.crcore.config.CRCoreServerConfigManager;
import net.alrinix.crcore.currency.CurrencyType;
import net.alrinix.crcore.currency.WalletService;
import net.alrinix.crcore.firstjoinmessage.FirstJoinMessageManager;
import net.alrinix.crcore.neoforge.CRBlocksNeoForge;
import net.alrinix.crcore.neoforge.CRCreativeTabsNeoForge;
import net.alrinix.crcore.neoforge.CRItemsNeoForge;
import net.alrinix.crcore.neoforge.RealmsCoinNeoForge;
import net.alrinix.crcore.neoforge.event.CRStarterTickNeoForge;
import net.alrinix.crcore.realmscoin.RealmsCoinConvertMenu;
import net.alrinix.crcore.recipe.HardcodedRecipes;
import net.alrinix.crcore.starter.CRStarterFlow;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FirstJoinAndItemsTest {
    @TempDir
    Path dir;

    @BeforeAll
    static void registerModContent() {
        IEventBus modBus = BusBuilder.builder().build();
        CRBlocksNeoForge.BLOCKS.register(modBus);
        CRItemsNeoForge.ITEMS.register(modBus);
        CRCreativeTabsNeoForge.CREATIVE_TABS.register(modBus);
        RealmsCoinNeoForge.MENUS.register(modBus);
        RealmsCoinConvertMenu.TYPE = RealmsCoinNeoForge.REALMSCOIN_CONVERT.get();
    }

    private static int count(ServerPlayer player, Item item) {
        return player.getInventory().countItem(item);
    }

    @Test
    void starterKitIsGivenOnceAndNotWhenDisabled() throws Exception {
        CRCoreServerConfigManager.init(dir);
        StarterKitManager.init(dir);
        TestWorld world = new TestWorld(dir.resolve("world"));
        ServerPlayer alice = world.join("Alice");
        StarterKitManager.giveIfFirstJoin(alice);
        StarterKitManager.giveIfFirstJoin(alice);
        assertEquals(8, count(alice, Items.BREAD));
        assertEquals(10, count(alice, CRItemsNeoForge.REALMS_COIN.get()));

        Files.writeString(dir.resolve("crcore/crcore-server.jsonc"), "{\"starter_kit_enabled\": false}");
        CRCoreServerConfigManager.reload();
        ServerPlayer bob = world.join("Bob");
        StarterKitManager.giveIfFirstJoin(bob);
        assertEquals(0, count(bob, Items.BREAD));
    }

    @Test
    void firstJoinGreetsAndBroadcastsLaterJoinsWelcomeBack() throws Exception {
        CRCoreServerConfigManager.init(dir);
        FirstJoinMessageManager.init(dir);
        TestWorld world = new TestWorld(dir.resolve("world"));
        FirstJoinMessageManager.initWorld(world.server);
        ServerPlayer bob = world.join("Bob");
        FirstJoinMessageManager.onPlayerLogin(bob);
        ServerPlayer alice = world.join("Alice");
        FirstJoinMessageManager.onPlayerLogin(alice);
        assertEquals(List.of("Welcome to Cobblemon Realms, Alice!", "Talk to Professor Oak to choose your first Pokemon."), TestWorld.texts(alice));
        assertEquals("Alice joined Cobblemon Realms for the first time!", TestWorld.lastText(bob));

        FirstJoinMessageManager.initWorld(world.server);
        FirstJoinMessageManager.onPlayerLogin(alice);
        assertEquals("Welcome back, Alice!", TestWorld.lastText(alice));
        Files.writeString(dir.resolve("crcore/crcore-server.jsonc"), "{\"join_message_enabled\": false}");
        CRCoreServerConfigManager.reload();
        FirstJoinMessageManager.onPlayerLogin(alice);
        assertEquals(3, TestWorld.texts(alice).size());
    }

    @Test
    void starterFlowRewardsOnceTheStarterIsChosen() throws Exception {
        Item pokedex = Registry.register(BuiltInRegistries.ITEM, ResourceLocation.parse("cobblemon:pokedex_red"), new Item(new Item.Properties()));
        Item badgeBox = Registry.register(BuiltInRegistries.ITEM, ResourceLocation.parse("pokebadges:badge_box"), new Item(new Item.Properties()));
        NeoForge.EVENT_BUS.register(new CRStarterTickNeoForge());
        TestWorld world = new TestWorld(dir);
        ServerPlayer alice = world.join("Alice");
        alice.addTag(CRStarterFlow.TAG_OAK_PENDING);
        Path data = world.server.getWorldPath(LevelResource.ROOT).resolve("cobblemonplayerdata/" + alice.getUUID() + ".json");
        Files.createDirectories(data.getParent());
        Files.writeString(data, "{\"starterSelected\": true}");
        world.tick(20);
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(alice));
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(alice));
        assertEquals(1, count(alice, pokedex));
        assertEquals(1, count(alice, badgeBox));
        assertFalse(alice.getTags().contains(CRStarterFlow.TAG_OAK_PENDING));
    }

    @Test
    void coinsInTheMenuBecomeBalanceAndOtherItemsComeBack() {
        TestWorld world = new TestWorld(dir);
        RealmsCoinCommand.register(world.server.getCommands().getDispatcher());
        ServerPlayer alice = world.join("Alice");
        world.run(alice, "/realmscoin");
        AbstractContainerMenu menu = alice.containerMenu;
        menu.slots.get(0).set(new ItemStack(CRItemsNeoForge.REALMS_COIN.get(), 5));
        menu.slots.get(1).set(new ItemStack(CRItemsNeoForge.CORRUPTED_REALMS_COIN.get(), 2));
        menu.slots.get(2).set(new ItemStack(Items.APPLE, 3));
        alice.closeContainer();
        assertEquals(5, WalletService.get(alice, CurrencyType.REALMS));
        assertEquals(2, WalletService.get(alice, CurrencyType.CORRUPTED));
        assertEquals(3, count(alice, Items.APPLE));
    }

    @Test
    void recipesAreInjectedOnceAndTheTabListsItsItemsInOrder() {
        TestWorld world = new TestWorld(dir);
        HardcodedRecipes.ensureInjected(world.server);
        HardcodedRecipes.ensureInjected(world.server);
        assertEquals(2, world.server.getRecipeManager().getRecipes().size());
        assertTrue(world.server.getRecipeManager().byKey(ResourceLocation.parse("cobblemonrealms:ram_horns")).isPresent());

        CreativeModeTab tab = CRCreativeTabsNeoForge.CRCORE_TAB.get();
        tab.buildContents(new CreativeModeTab.ItemDisplayParameters());
        assertEquals(List.of("cobblemonrealms:arena_entry_block", "cobblemonrealms:arena_exit_block", "cobblemonrealms:realms_coin",
                        "cobblemonrealms:corrupted_realms_coin", "cobblemonrealms:1coolest_glasses", "cobblemonrealms:ram_horns"),
                tab.getDisplayItems().stream().map(stack -> stack.getItem().toString()).toList());
    }
}
