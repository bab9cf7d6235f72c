/*
 * Holds one swappable client-side handler for server-to-client payloads covering wallet, shop and
 * arena screens. Every callback defaults to a no-op, so an implementation overrides only the ones
 * it needs. `set` replaces the shared handler, and `get` returns the current one to whichever code
 * dispatches incoming payloads.
 */
package net.alrinix.crcore.platform;

import net.alrinix.crcore.network.CRCorePayloads;
import net.alrinix.crcore.network.ShopPayloads;
import net.alrinix.crcore.network.WalletPayloads;

public final class CRCoreClientHooks {
    public interface Impl {
        default void onWalletSync(WalletPayloads.WalletSyncS2C payload) {}
        default void onWalletHistory(WalletPayloads.WalletHistoryS2C payload) {}
        default void onWalletGuiOpen(WalletPayloads.WalletGuiOpenS2C payload) {}
        default void onWalletGuiState(WalletPayloads.WalletGuiStateS2C payload) {}
        default void onShopOpen(ShopPayloads.ShopOpenS2C payload) {}
        default void onShopState(ShopPayloads.ShopStateS2C payload) {}
        default void onShopError(ShopPayloads.ShopErrorS2C payload) {}
        default void onShopFeedback(ShopPayloads.ShopFeedbackS2C payload) {}
        default void onArenaSpectateOpen(CRCorePayloads.ArenaSpectateOpenS2C payload) {}
        default void onArenaSpectateState(CRCorePayloads.ArenaSpectateStateS2C payload) {}
        default void onArenaPvpOpen(CRCorePayloads.ArenaPvpOpenS2C payload) {}
        default void onArenaPvpState(CRCorePayloads.ArenaPvpStateS2C payload) {}
    }

    /**
     * Volatile so a handler installed on one thread is seen by readers on another; starts as a
     * no-op instance, so `get` never returns null.
     */
    private static volatile Impl impl = new Impl() {};

    private CRCoreClientHooks() {}

    public static void set(Impl newImpl) {
        // A null argument resets to a fresh no-op handler instead of storing null, which keeps
        // callers of `get` free of null checks.
        impl = (newImpl == null) ? new Impl() {} : newImpl;
    }

    public static Impl get() {
        return impl;
    }
}
