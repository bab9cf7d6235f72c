package net.alrinix.crcore.compat;

import net.alrinix.crcore.currency.CurrencyType;
import net.alrinix.crcore.currency.WalletService;
import net.minecraft.server.level.ServerPlayer;

/** CobbleSafari entry fees paid from the REALMS wallet instead of items or another currency. */
public final class CobbleSafariWalletFeeCompat {
    private CobbleSafariWalletFeeCompat() {
    }

    /** Wallet fees apply whenever CobbleSafari charges a fee at all. */
    public static boolean shouldUseWalletFee(boolean enableFee) {
        return enableFee;
    }

    /**
     * The int fee widens to long for the comparison.
     */
    public static boolean hasEnough(ServerPlayer player, int amount) {
        return WalletService.get(player, CurrencyType.REALMS) >= amount;
    }

    /** Charges only when the balance covers the fee; false leaves the balance as it was. */
    public static boolean tryCharge(ServerPlayer player, int amount) {
        // The check must come first: WalletService.add clamps at zero, so without it a short
        // balance would pay less than the fee and still return true.
        if (!hasEnough(player, amount)) {
            return false;
        }
        WalletService.add(player, CurrencyType.REALMS, -amount, "cobblesafari fee");
        return true;
    }

    public static void refund(ServerPlayer player, int amount) {
        // Credits the amount with its own history reason. No record of a matching charge is
        // consulted.
        WalletService.add(player, CurrencyType.REALMS, amount, "cobblesafari refund");
    }
}
