/*
 * Stores every player's balances in one SavedData on the overworld. Each change goes through
 * change, which writes the new value, appends a history entry with the actual difference and
 * pushes both balances to the client. add clamps the result to zero or to Long.MAX_VALUE before
 * calling change, and set clamps only at zero. Both use the reason admin when none is given.
 */
package net.alrinix.crcore.currency;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.alrinix.crcore.network.WalletNet;
import net.alrinix.crcore.network.WalletPayloads;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Player balances per currency, kept in saved data on the overworld. Every change is written to the
 * player's wallet history and synced to the player's client when the player is online.
 */
public final class WalletService {
    /**
     * This is the name of the saved data in the overworld's data storage. Under a different name,
     * every balance would start from zero.
     */
    private static final String DATA_NAME = "cobblemonrealms_wallets";
    private static final String DEFAULT_REASON = "admin";

    private WalletService() {
    }

    public static long get(ServerPlayer player, CurrencyType type) {
        return data(player.getServer()).balance(player.getUUID(), type);
    }

    public static void add(ServerPlayer player, CurrencyType type, long amount) {
        add(player, type, amount, DEFAULT_REASON);
    }

    /**
     * A negative amount takes money away, but never below zero: taking more than the balance
     * leaves 0. A positive amount that would overflow stops at Long.MAX_VALUE.
     */
    public static void add(ServerPlayer player, CurrencyType type, long amount, String reason) {
        long current = get(player, type);
        // Overflow is tested before adding. With a current balance of Long.MAX_VALUE - 5 and an
        // amount of 10, current exceeds Long.MAX_VALUE - 10, so the result is Long.MAX_VALUE. With
        // a current balance of 5 and an amount of -8, the result is 0.
        long next = amount >= 0
                ? (current > Long.MAX_VALUE - amount ? Long.MAX_VALUE : current + amount)
                : Math.max(0L, current + amount);
        change(player, type, next, reason);
    }

    public static void set(ServerPlayer player, CurrencyType type, long amount) {
        change(player, type, Math.max(0L, amount), DEFAULT_REASON);
    }

    private static void change(ServerPlayer player, CurrencyType type, long next, String reason) {
        MinecraftServer server = player.getServer();
        Data data = data(server);
        // The history change is next minus previous, so a clamped debit records what was actually
        // taken: a balance of 5 with add -8 logs -5, not -8.
        long previous = data.balance(player.getUUID(), type);
        data.put(player.getUUID(), type, next);
        WalletHistoryStorage.append(server, player.getUUID(),
                new WalletHistoryStorage.Entry(System.currentTimeMillis(), type, next - previous, next, reason));
        sync(player);
    }

    /** Sends both balances to the player's client, if the player is online. */
    public static void sync(ServerPlayer player) {
        // This skips players who are not on the current player list. It also skips player objects
        // that are no longer the one the list holds for that UUID.
        if (player.getServer().getPlayerList().getPlayer(player.getUUID()) != player) {
            return;
        }
        WalletNet.sendToClient(player, new WalletPayloads.WalletSyncS2C(
                get(player, CurrencyType.REALMS), get(player, CurrencyType.CORRUPTED)));
    }

    /**
     * computeIfAbsent returns the loaded instance, or creates an empty one the first time. Always
     * using the overworld gives one balance table for every dimension.
     */
    private static Data data(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(Data::new, Data::load, DataFixTypes.LEVEL), DATA_NAME);
    }

    private static final class Data extends SavedData {
        private final Map<UUID, long[]> balances = new HashMap<>();

        long balance(UUID playerId, CurrencyType type) {
            long[] values = balances.get(playerId);
            // A player who was never stored has 0 in every currency.
            return values == null ? 0L : values[type.ordinal()];
        }

        void put(UUID playerId, CurrencyType type, long value) {
            // setDirty marks the data so that the server writes it on its next save.
            balances.computeIfAbsent(playerId, id -> new long[CurrencyType.values().length])[type.ordinal()] = value;
            setDirty();
        }

        private static Data load(CompoundTag tag, HolderLookup.Provider lookup) {
            Data data = new Data();
            for (String key : tag.getAllKeys()) {
                CompoundTag entry = tag.getCompound(key);
                for (CurrencyType type : CurrencyType.values()) {
                    data.put(UUID.fromString(key), type, entry.getLong(type.name()));
                }
            }
            return data;
        }

        @Override
        public CompoundTag save(CompoundTag tag, HolderLookup.Provider lookup) {
            balances.forEach((id, values) -> {
                CompoundTag entry = new CompoundTag();
                for (CurrencyType type : CurrencyType.values()) {
                    entry.putLong(type.name(), values[type.ordinal()]);
                }
                tag.put(id.toString(), entry);
            });
            return tag;
        }
    }
}
