/*
 * Connects the loader-neutral network code to NeoForge. initFacade installs a WalletNet transport
 * that forwards to PacketDistributor. register hooks onRegisterPayloads onto the mod bus, where
 * every CRCore payload type is bound to its codec and handler under one protocol version. Incoming
 * payloads run on the receiving side's main thread through enqueueWork. Client-bound payloads go
 * to CRCoreClientHooks, and server-bound ones go to WalletService or to the arena handlers, which
 * check the GUI authorization that ArenaManager keeps per player. The class also re-sends operator
 * levels to clients.
 */
package net.alrinix.crcore.neoforge.network;

import java.util.List;

import net.alrinix.crcore.arena.ArenaManager;
import net.alrinix.crcore.currency.WalletService;
import net.alrinix.crcore.network.CRCorePayloads;
import net.alrinix.crcore.network.WalletNet;
import net.alrinix.crcore.network.WalletPayloads;
import net.alrinix.crcore.platform.CRCoreClientHooks;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/** NeoForge side of the CRCore network: the transport behind WalletNet and the payload registry. */
public final class WalletNetNeoForge {
    /**
     * The version string that every payload below is registered under.
     */
    private static final String PROTOCOL_VERSION = "1";

    private WalletNetNeoForge() {
    }

    public static void initFacade() {
        // Until this runs, WalletNet drops every payload with a warning, so it has to be called
        // before anything sends.
        WalletNet.install(new WalletNet.Transport() {
            @Override
            public void sendToClient(ServerPlayer player, CustomPacketPayload payload) {
                PacketDistributor.sendToPlayer(player, payload);
            }

            @Override
            public void sendToServer(CustomPacketPayload payload) {
                PacketDistributor.sendToServer(payload);
            }
        });
    }

    public static void register(IEventBus modEventBus) {
        // Payload registration itself happens later, when the mod bus posts
        // RegisterPayloadHandlersEvent.
        modEventBus.addListener(WalletNetNeoForge::onRegisterPayloads);
    }

    private static void onRegisterPayloads(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar registrar = event.registrar(PROTOCOL_VERSION);
        // Server-to-client payloads are handed to whatever client handler is installed, on the
        // client's main thread.
        registrar.playToClient(WalletPayloads.WalletSyncS2C.TYPE, WalletPayloads.WalletSyncS2C.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> CRCoreClientHooks.get().onWalletSync(payload)));
        registrar.playToClient(CRCorePayloads.ArenaSpectateOpenS2C.TYPE, CRCorePayloads.ArenaSpectateOpenS2C.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> CRCoreClientHooks.get().onArenaSpectateOpen(payload)));
        registrar.playToClient(CRCorePayloads.ArenaSpectateStateS2C.TYPE, CRCorePayloads.ArenaSpectateStateS2C.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> CRCoreClientHooks.get().onArenaSpectateState(payload)));
        registrar.playToClient(CRCorePayloads.ArenaPvpOpenS2C.TYPE, CRCorePayloads.ArenaPvpOpenS2C.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> CRCoreClientHooks.get().onArenaPvpOpen(payload)));
        registrar.playToClient(CRCorePayloads.ArenaPvpStateS2C.TYPE, CRCorePayloads.ArenaPvpStateS2C.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> CRCoreClientHooks.get().onArenaPvpState(payload)));
        // The server-bound handlers cast ctx.player() to ServerPlayer because they are registered
        // play-to-server; the sync request has no fields, and WalletService.sync answers the
        // player who sent it.
        registrar.playToServer(WalletPayloads.WalletSyncRequestC2S.TYPE, WalletPayloads.WalletSyncRequestC2S.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> WalletService.sync((ServerPlayer) ctx.player())));
        registrar.playToServer(CRCorePayloads.ArenaPvpActionC2S.TYPE, CRCorePayloads.ArenaPvpActionC2S.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> onArenaPvpAction((ServerPlayer) ctx.player(), payload)));
        registrar.playToServer(CRCorePayloads.ArenaSpectateActionC2S.TYPE, CRCorePayloads.ArenaSpectateActionC2S.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> onArenaSpectateAction((ServerPlayer) ctx.player(), payload)));
    }

    /** Actions are accepted only from a player who opened the PvP list; a join uses that up. */
    private static void onArenaPvpAction(ServerPlayer player, CRCorePayloads.ArenaPvpActionC2S payload) {
        // JOIN consumes the authorization, so a second JOIN without reopening the list does
        // nothing; REFRESH only checks the authorization and leaves it in place, so the list can
        // be refreshed any number of times.
        if (payload.action() == CRCorePayloads.ArenaPvpAction.JOIN) {
            if (ArenaManager.consumePlayerVsPlayerGuiAuthorization(player)) {
                ArenaManager.joinPlayerVsPlayerArena(player, payload.arenaTypeId());
            }
        } else if (ArenaManager.hasPlayerVsPlayerGuiAuthorization(player)) {
            ArenaManager.sendPlayerVsPlayerState(player);
        }
    }

    private static void onArenaSpectateAction(ServerPlayer player, CRCorePayloads.ArenaSpectateActionC2S payload) {
        // This follows the same pattern as the PvP actions: SPECTATE uses up the authorization,
        // and REFRESH re-sends the list for as long as the authorization lasts.
        if (payload.action() == CRCorePayloads.ArenaSpectateAction.SPECTATE) {
            if (ArenaManager.consumeSpectateGuiAuthorization(player)) {
                ArenaManager.spectateArena(player, payload.instanceId());
            }
        } else if (ArenaManager.hasSpectateGuiAuthorization(player)) {
            ArenaManager.sendSpectateState(player);
        }
    }

    /** Re-sends the player's operator level, so the client's command suggestions match it. */
    public static void syncChatOps(ServerPlayer player) {
        player.getServer().getPlayerList().sendPlayerPermissionLevel(player);
    }

    /**
     * Each listed player is sent their permission level through the server's player list; an empty
     * list sends nothing.
     */
    public static void syncChatOpsToAll(List<ServerPlayer> players, MinecraftServer server) {
        for (ServerPlayer player : players) {
            server.getPlayerList().sendPlayerPermissionLevel(player);
        }
    }
}
