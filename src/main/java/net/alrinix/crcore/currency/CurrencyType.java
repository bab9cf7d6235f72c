/*
 * Wallet currencies; each ordinal indexes a player's balance array in WalletService.
 */
package net.alrinix.crcore.currency;

public enum CurrencyType {
    REALMS,
    CORRUPTED
}
