package net.alrinix.crcore.client.wallet;

/** The balances last synced from the server (WalletSyncS2C), shown by the inventory dock. */
public final class WalletClientState {
    /**
     * Both are zero until the first sync arrives, since static long fields start at 0.
     */
    public static long realmsBalance;
    public static long corruptedBalance;

    private WalletClientState() {
    }
}
