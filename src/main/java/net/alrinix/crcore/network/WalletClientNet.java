package net.alrinix.crcore.network;

/** Client-side wallet requests. */
public final class WalletClientNet {
    private WalletClientNet() {
    }

    /** The server answers with WalletSyncS2C. */
    public static void requestSync() {
        // Dropped with a warning if no transport has been installed yet.
        WalletNet.sendToServer(new WalletPayloads.WalletSyncRequestC2S());
    }
}
