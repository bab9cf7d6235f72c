/*
 * Connects the mod to NeoForge. The constructor registers the deferred registries and the client
 * hooks on the mod bus, loads the config-backed managers from the config directory, and subscribes
 * handlers on the game bus. Those handlers pass server start and stop, player login, logout and
 * dimension changes, every server tick, command registration, reload listeners and datapack sync
 * to static services. The class keeps no state of its own, so all shared state lives in those
 * services. Config loading happens at construction, world-dependent setup waits for server start,
 * and teardown happens when the server stops.
 */
package net.alrinix.crcore.neoforge;

import java.util.UUID;

import net.alrinix.crcore.arena.ArenaManager;
import net.alrinix.crcore.chat.CRChatOpsSync;
import net.alrinix.crcore.command.ArenaCommand;
import net.alrinix.crcore.command.ArenaLeaveCommand;
import net.alrinix.crcore.command.ArenaPvpCommand;
import net.alrinix.crcore.command.ArenaSpectateCommand;
import net.alrinix.crcore.command.CRCoreCommand;
import net.alrinix.crcore.command.CRNpcCommand;
import net.alrinix.crcore.command.CRNpcDespawnStatueCommand;
import net.alrinix.crcore.command.CRNpcSpawnCommand;
import net.alrinix.crcore.command.CRNpcWorldCommand;
import net.alrinix.crcore.command.CRPokeDespawnStatueCommand;
import net.alrinix.crcore.command.CRPokeSpawnCommand;
import net.alrinix.crcore.command.CRShopCommands;
import net.alrinix.crcore.command.ConfirmService;
import net.alrinix.crcore.command.HubCommand;
import net.alrinix.crcore.command.LinkCommands;
import net.alrinix.crcore.command.ModVersions;
import net.alrinix.crcore.command.PayDraftService;
import net.alrinix.crcore.command.RealmsCoinCommand;
import net.alrinix.crcore.command.WalletAdminCommands;
import net.alrinix.crcore.command.WalletCommands;
import net.alrinix.crcore.command.WalletTxCommands;
import net.alrinix.crcore.config.CRCoreServerConfigManager;
import net.alrinix.crcore.currency.WalletHistoryStorage;
import net.alrinix.crcore.firstjoinmessage.FirstJoinMessageManager;
import net.alrinix.crcore.neoforge.event.ArenaKeepInventoryNeoForge;
import net.alrinix.crcore.neoforge.event.CRNpcDamageBlockNeoForge;
import net.alrinix.crcore.neoforge.event.CRNpcInteractFixNeoForge;
import net.alrinix.crcore.neoforge.event.CRStarterTickNeoForge;
import net.alrinix.crcore.neoforge.event.RealmsWorldProtectionNeoForge;
import net.alrinix.crcore.neoforge.event.RealmsWorldSafeZoneNeoForge;
import net.alrinix.crcore.neoforge.event.TeamRocketMeowthNeoForge;
import net.alrinix.crcore.neoforge.network.WalletNetNeoForge;
import net.alrinix.crcore.neoforge.realmsworld.RealmsDimensionTemplateApplierNeoForge;
import net.alrinix.crcore.npc.CRNpcDefinitionReloadListener;
import net.alrinix.crcore.npc.CRNpcRoamLimiter;
import net.alrinix.crcore.npc.NpcLookAtNearestPlayer;
import net.alrinix.crcore.npc.persist.CRNpcWorldState;
import net.alrinix.crcore.pokemon.persist.CRPokeDecorState;
import net.alrinix.crcore.realmscoin.RealmsCoinConvertMenu;
import net.alrinix.crcore.realmsworld.RealmsWorldBaseNpcSeeder;
import net.alrinix.crcore.realmsworld.RealmsWorldBasePokeDecorSeeder;
import net.alrinix.crcore.realmsworld.RealmsWorldManager;
import net.alrinix.crcore.realmsworld.RealmsWorldToggle;
import net.alrinix.crcore.recipe.HardcodedRecipes;
import net.alrinix.crcore.shop.ShopConfigManager;
import net.alrinix.crcore.shop.ShopSellLimitStorage;
import net.alrinix.crcore.shop.ShopServerLogic;
import net.alrinix.crcore.shop.ShopStockStorage;
import net.alrinix.crcore.starterkit.StarterKitManager;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLLoader;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * The id given here must match the id looked up at construction to read this mod's own version.
 */
@Mod("cobblemonrealms")
public final class CobblemonRealmsCoreNeoForge {

    /**
     * NeoForge passes in the mod event bus. Everything below runs once, while mods load and before
     * any server exists.
     */
    public CobblemonRealmsCoreNeoForge(IEventBus modEventBus) {
        // --- DeferredRegisters: pro-Mod registrieren ---
        CRBlocksNeoForge.BLOCKS.register(modEventBus);
        CRItemsNeoForge.ITEMS.register(modEventBus);
        CRCreativeTabsNeoForge.CREATIVE_TABS.register(modEventBus);
        RealmsCoinNeoForge.MENUS.register(modEventBus);

        // Config initialisieren (Forge/NeoForge)
        CRCoreServerConfigManager.init(FMLPaths.CONFIGDIR.get());
        // Each manager gets the same config directory. Because this runs at construction, these
        // managers are set up before any server event handler below can use them.
        StarterKitManager.init(FMLPaths.CONFIGDIR.get());
        FirstJoinMessageManager.init(FMLPaths.CONFIGDIR.get());
        ShopConfigManager.init(FMLPaths.CONFIGDIR.get());
        RealmsWorldToggle.initialize(FMLPaths.CONFIGDIR.get());

        // The common setup handler runs later, after the deferred registers have been filled. That
        // is why the menu type is looked up there and not here.
        modEventBus.addListener(this::onCommonSetup);
        // Client-only Mod-bus listeners:
        // Do NOT reference client-only classes from this common entrypoint, otherwise
        // loading CobblemonRealmsCoreNeoForge may fail on a dedicated server.
        // Use a reflection-based guarded call so client classes are only loaded when running on CLIENT.
        registerClientModBusListenersIfClient(modEventBus);

        // Game-bus listeners. addListener works out the event type from each method's parameter,
        // so the order of these lines doesn't pick which event a handler gets.
        NeoForge.EVENT_BUS.addListener(this::onRegisterCommands);
        NeoForge.EVENT_BUS.addListener(this::onPlayerLogin);
        NeoForge.EVENT_BUS.addListener(this::onPlayerChangedDimension);
        NeoForge.EVENT_BUS.addListener(this::onPlayerLogout);
        NeoForge.EVENT_BUS.addListener(this::onServerAboutToStart);
        NeoForge.EVENT_BUS.addListener(this::onServerStarted);
        NeoForge.EVENT_BUS.addListener(this::onServerTick);
        NeoForge.EVENT_BUS.addListener(this::onServerStopping);
        NeoForge.EVENT_BUS.addListener(this::onAddReloadListeners);
        NeoForge.EVENT_BUS.addListener(this::onDatapackSync);
        // Unlike the method references around it, register(instance) subscribes the annotated
        // handler methods of this object.
        NeoForge.EVENT_BUS.register(new CRStarterTickNeoForge());
        NeoForge.EVENT_BUS.addListener(TeamRocketMeowthNeoForge::onEntityJoinLevel);

        // NPCs: Interaktions-Fix und Schadensblocker
        NeoForge.EVENT_BUS.addListener(CRNpcInteractFixNeoForge::onEntityInteract);
        // The safe-zone listener further down takes the same incoming-damage event, so both
        // handlers see every such event.
        NeoForge.EVENT_BUS.addListener(CRNpcDamageBlockNeoForge::onLivingIncomingDamage);

        // Mod-Versionen speichern
        String crcoreVer = ModList.get().getModContainerById("cobblemonrealms")
                .map(c -> c.getModInfo().getVersion().toString()).orElse("?");
        String cobblemonVer = ModList.get().getModContainerById("cobblemon")
                .map(c -> c.getModInfo().getVersion().toString()).orElse("?");
        ModVersions.setVersions(crcoreVer, cobblemonVer);

        // Wallet-Net
        WalletNetNeoForge.initFacade();
        // The facade is set up first, then the network registration goes onto the mod bus. Keep
        // this order when moving these lines.
        WalletNetNeoForge.register(modEventBus);

        // Realms-World block/interaction protection (right click + building)
        NeoForge.EVENT_BUS.addListener(RealmsWorldProtectionNeoForge::onRightClickBlock);
        NeoForge.EVENT_BUS.addListener(RealmsWorldProtectionNeoForge::onUseItemOnBlock);
        NeoForge.EVENT_BUS.addListener(RealmsWorldProtectionNeoForge::onRightClickItem);
        NeoForge.EVENT_BUS.addListener(RealmsWorldProtectionNeoForge::onLeftClickBlock);
        NeoForge.EVENT_BUS.addListener(RealmsWorldProtectionNeoForge::onBreakBlock);
        NeoForge.EVENT_BUS.addListener(RealmsWorldProtectionNeoForge::onFarmlandTrample);
        NeoForge.EVENT_BUS.addListener(RealmsWorldProtectionNeoForge::onEntityInteract);
        NeoForge.EVENT_BUS.addListener(RealmsWorldProtectionNeoForge::onEntityInteractSpecific);
        NeoForge.EVENT_BUS.addListener(RealmsWorldProtectionNeoForge::onAttackEntity);
        // Shares the incoming-damage event type with the NPC damage blocker registered above.
        NeoForge.EVENT_BUS.addListener(RealmsWorldSafeZoneNeoForge::onLivingIncomingDamage);

        // Arena: keep inventory on death
        NeoForge.EVENT_BUS.addListener(ArenaKeepInventoryNeoForge::onLivingDrops);
        // Handles both the item drops and the experience drops of a death, so the two kinds of
        // loss are treated separately.
        NeoForge.EVENT_BUS.addListener(ArenaKeepInventoryNeoForge::onLivingExperienceDrop);
    }

    // Zustand persistieren, Sessions schliessen und Caches leeren.
    private void onServerStopping(ServerStoppingEvent event) {
        // NPC and decoration state are saved first. Then the shop storage is flushed before its
        // sessions and caches are cleared, so the in-memory copies are dropped only after the
        // flush call.
        CRNpcWorldState.shutdownSave();
        CRPokeDecorState.shutdownSave();
        ShopServerLogic.flushStorage();
        ShopServerLogic.clearSessions();
        // Shop-Storage-Caches leeren
        ShopStockStorage.clearCaches();
        ShopSellLimitStorage.clearCaches();
        WalletHistoryStorage.clearCaches();
        PayDraftService.clearAll();
        ConfirmService.clearAll();
        ArenaManager.clearAllGuiAuthorizations();
        // Also reset at server start. Static state can outlive one server in the same JVM, for
        // example a client opening a second world.
        CRChatOpsSync.reset();
    }

    /**
     * Register client-only ModBus listeners.
     *
     * <p>We avoid a direct method reference / class literal for the client class so the JVM won't attempt
     * to load it on a dedicated server.</p>
     */
    private static void registerClientModBusListenersIfClient(IEventBus modEventBus) {
        // On a dedicated server this returns at once and no client class is ever named or loaded.
        if (FMLLoader.getDist() != Dist.CLIENT) return;
        try {
            // The class is found by a string name, so this class's bytecode holds no link to
            // client code.
            Class<?> cls =
                    Class.forName("net.alrinix.crcore.neoforge.client.CRCoreNeoForgeClient");
            // invoke(null) requires registerModBus to be a static method taking a single
            // IEventBus.
            cls.getMethod("registerModBus", IEventBus.class).invoke(null, modEventBus);
        } catch (Throwable t) {
            // Any failure ends mod construction: a missing class or method, an exception thrown
            // inside (which arrives wrapped in InvocationTargetException), or a linkage error.
            throw new RuntimeException("Failed to init client listeners for cobblemonrealms", t);
        }
    }

    private void onRegisterCommands(RegisterCommandsEvent event) {
        // Only the link and wallet registrars get the build context and the command selection.
        // Every other registrar gets just the dispatcher.
        LinkCommands.registerAll(event.getDispatcher(), event.getBuildContext(), event.getCommandSelection());
        WalletCommands.registerAll(event.getDispatcher(), event.getBuildContext(), event.getCommandSelection());
        WalletTxCommands.register(event.getDispatcher());
        WalletAdminCommands.register(event.getDispatcher());
        RealmsCoinCommand.register(event.getDispatcher());

        CRPokeSpawnCommand.register(event.getDispatcher());
        CRPokeDespawnStatueCommand.register(event.getDispatcher());
        CRNpcSpawnCommand.register(event.getDispatcher());
        CRNpcDespawnStatueCommand.register(event.getDispatcher());
        CRNpcCommand.register(event.getDispatcher());

        // Shop
        CRShopCommands.register(event.getDispatcher());
        CRCoreCommand.register(event.getDispatcher());
        CRNpcWorldCommand.register(event.getDispatcher());
        HubCommand.register(event.getDispatcher());
        ArenaCommand.register(event.getDispatcher());
        ArenaLeaveCommand.register(event.getDispatcher());
        ArenaPvpCommand.register(event.getDispatcher());
        ArenaSpectateCommand.register(event.getDispatcher());
    }

    private void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // The login, logout and dimension handlers only act for server-side players. Other Player
        // instances return without doing anything.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        // Services are called in this order at each login, with the arena state handled before the
        // starter kit and first-join logic.
        ArenaManager.onPlayerLogin(player);
        StarterKitManager.giveIfFirstJoin(player);
        FirstJoinMessageManager.onPlayerLogin(player);
        RealmsWorldManager.onPlayerLogin(player);
        WalletNetNeoForge.syncChatOps(player);
    }

    private void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        // The UUID is read once and used by the three per-player clears. The arena manager gets
        // the whole player instead.
        UUID playerId = player.getUUID();
        ShopServerLogic.closeSession(playerId);
        PayDraftService.clear(playerId);
        ConfirmService.clear(playerId);
        ArenaManager.onPlayerLogout(player);
    }

    private void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // All dimension changes go to the realms world manager. It decides itself whether the
        // change concerns it.
        RealmsWorldManager.onPlayerChangedDimension(player);
    }

    private void onServerAboutToStart(ServerAboutToStartEvent event) {
        // This event fires before the server's levels are created, so a template applied here is
        // in place before the dimension loads.
        RealmsDimensionTemplateApplierNeoForge.applyBundledTemplate(event.getServer());
    }

    private void onServerStarted(ServerStartedEvent event) {
        // The state starts from a reset, so the first tick compares against a fresh baseline
        // instead of leftovers from an earlier server in this JVM.
        CRChatOpsSync.reset();
        FirstJoinMessageManager.initWorld(event.getServer());
        // The two bundled-config seeders run before the NPC and decoration state are initialised
        // from the same config directory.
        RealmsWorldBaseNpcSeeder.installBundledNpcConfig(FMLPaths.CONFIGDIR.get());
        RealmsWorldBasePokeDecorSeeder.installBundledPokeDecorConfig(FMLPaths.CONFIGDIR.get());
        CRNpcWorldState.init(event.getServer(), FMLPaths.CONFIGDIR.get());
        CRPokeDecorState.init(event.getServer(), FMLPaths.CONFIGDIR.get());
        // Runs after the NPC and decoration state have been initialised with this server.
        RealmsWorldManager.onServerStarted(event.getServer());
        // Arena-Typen vorladen
        ArenaManager.prewarmArenaTypes(event.getServer());
        // Hardcodierte Rezepte sofort beim Serverstart injizieren
        HardcodedRecipes.ensureInjected(event.getServer());
    }

    /**
     * Post fires once per server tick, after the tick's main work. Everything here runs on the
     * server thread in the order shown.
     */
    private void onServerTick(ServerTickEvent.Post event) {
        ConfirmService.tick(event.getServer());
        ShopServerLogic.tick(event.getServer());
        // NPC look-at and roam limiting run over every loaded level, not just the realms
        // dimension.
        ArenaManager.tick(event.getServer());
        // NPCs schauen zum naechsten Spieler
        event.getServer().getAllLevels().forEach(NpcLookAtNearestPlayer::tick);
        // Wander-Radius der NPCs begrenzen
        event.getServer().getAllLevels().forEach(CRNpcRoamLimiter::tick);
        // NPC-Weltzustand pflegen
        CRNpcWorldState.tick(event.getServer());
        // Poke-Dekos pflegen
        CRPokeDecorState.tick(event.getServer());
        // Realms-World
        RealmsWorldManager.tick(event.getServer());
        // Bei geaenderter Operatoren-Menge an alle angemeldeten Spieler neu senden.
        if (CRChatOpsSync.hasChanged(event.getServer())) {
            // The full player list is sent only when hasChanged reports a change, so ticks with no
            // change send nothing.
            WalletNetNeoForge.syncChatOpsToAll(
                    event.getServer().getPlayerList().getPlayers(),
                    event.getServer());
        }
    }

    private void onCommonSetup(FMLCommonSetupEvent event) {
        // enqueueWork runs the assignment on the main thread. The registered menu type is only
        // resolved here, after the deferred registers have filled the holder.
        event.enqueueWork(() -> RealmsCoinConvertMenu.TYPE = RealmsCoinNeoForge.REALMSCOIN_CONVERT.get());
    }

    private void onAddReloadListeners(AddReloadListenerEvent event) {
        // A new listener instance is added every time the event fires, which happens at server
        // start and again on each datapack reload.
        event.addListener(new CRNpcDefinitionReloadListener());
    }

    // Hardcodierte Rezepte beim Datapack-Sync erneut injizieren.
    private void onDatapackSync(OnDatapackSyncEvent event) {
        // The datapack sync event fires when a player joins and when datapacks reload, so the
        // recipes are injected again on top of the injection at server start.
        HardcodedRecipes.ensureInjected(event.getPlayerList().getServer());
    }
}
