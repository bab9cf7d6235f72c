/*
 * Wires the client side. It registers the screen for the coin conversion menu on the mod bus and
 * installs the CRCoreClientHooks implementation that packet handlers call. Wallet sync payloads
 * copy both balances into WalletClientState. Open payloads replace the current screen with a new
 * arena screen. State payloads reach a screen only while that screen type is open, so a state that
 * arrives after the player has closed it is dropped.
 */
package net.alrinix.crcore.neoforge.client;

import net.alrinix.crcore.client.arena.ArenaPvpScreen;
import net.alrinix.crcore.client.arena.ArenaSpectateScreen;
import net.alrinix.crcore.client.realmscoin.RealmsCoinConvertScreen;
import net.alrinix.crcore.client.wallet.WalletClientState;
import net.alrinix.crcore.neoforge.RealmsCoinNeoForge;
import net.alrinix.crcore.network.CRCorePayloads.*;
import net.alrinix.crcore.network.WalletPayloads;
import net.alrinix.crcore.platform.CRCoreClientHooks;
import net.minecraft.client.Minecraft;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

/** Called by reflection from the mod's constructor, on the client only. */
public final class CRCoreNeoForgeClient {
    private CRCoreNeoForgeClient() {
    }

    public static void registerModBus(IEventBus modEventBus) {
        modEventBus.addListener((RegisterMenuScreensEvent event) ->
                event.register(RealmsCoinNeoForge.REALMSCOIN_CONVERT.get(), RealmsCoinConvertScreen::new));
        CRCoreClientHooks.set(new CRCoreClientHooks.Impl() {
            @Override
            public void onWalletSync(WalletPayloads.WalletSyncS2C payload) {
                WalletClientState.realmsBalance = payload.realms();
                WalletClientState.corruptedBalance = payload.corrupted();
            }

            @Override
            public void onArenaPvpOpen(ArenaPvpOpenS2C payload) {
                // The PvP screen is given whatever screen was open before it, while the spectate
                // screen takes none.
                Minecraft.getInstance().setScreen(new ArenaPvpScreen(Minecraft.getInstance().screen));
            }

            @Override
            public void onArenaPvpState(ArenaPvpStateS2C payload) {
                // The pattern match both checks the open screen and names it, and a state update
                // never creates a screen.
                if (Minecraft.getInstance().screen instanceof ArenaPvpScreen screen) {
                    screen.applyState(payload);
                }
            }

            @Override
            public void onArenaSpectateOpen(ArenaSpectateOpenS2C payload) {
                Minecraft.getInstance().setScreen(new ArenaSpectateScreen());
            }

            @Override
            public void onArenaSpectateState(ArenaSpectateStateS2C payload) {
                if (Minecraft.getInstance().screen instanceof ArenaSpectateScreen screen) {
                    screen.applyState(payload);
                }
            }
        });
    }
}
