/*
 * Defines the wallet payloads and the shared helper that names every CRCore payload type under one
 * namespace. The balance sync carries two longs as VarLongs, and its request has no fields and a
 * unit codec. The remaining records do not implement CustomPacketPayload, so they cannot go
 * through WalletNet.
 */
package net.alrinix.crcore.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Wallet payloads. Only the balance sync is sent; the other types have no content yet. */
public final class WalletPayloads {
    private WalletPayloads() {
    }

    /**
     * Package-private so CRCorePayloads can use it too; each path must be unique across all
     * payloads, or two types would share one id.
     */
    static <T extends CustomPacketPayload> CustomPacketPayload.Type<T> type(String path) {
        return new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("cobblemonrealms", path));
    }

    public record WalletSyncS2C(long realms, long corrupted) implements CustomPacketPayload {
        public static final Type<WalletSyncS2C> TYPE = WalletPayloads.type("wallet_sync");
        public static final StreamCodec<RegistryFriendlyByteBuf, WalletSyncS2C> STREAM_CODEC =
                CustomPacketPayload.codec(WalletSyncS2C::write, WalletSyncS2C::new);

        private WalletSyncS2C(FriendlyByteBuf buf) {
            this(buf.readVarLong(), buf.readVarLong());
        }

        private void write(FriendlyByteBuf buf) {
            // VarLong size grows with the value: a balance of 100 takes one byte, 1000 takes two,
            // and a negative balance takes ten.
            buf.writeVarLong(realms);
            buf.writeVarLong(corrupted);
        }

        @Override
        public Type<WalletSyncS2C> type() {
            return TYPE;
        }
    }

    /** Answered with WalletSyncS2C. */
    public record WalletSyncRequestC2S() implements CustomPacketPayload {
        public static final Type<WalletSyncRequestC2S> TYPE = WalletPayloads.type("wallet_sync_request");
        public static final StreamCodec<RegistryFriendlyByteBuf, WalletSyncRequestC2S> STREAM_CODEC = StreamCodec.unit(new WalletSyncRequestC2S());

        @Override
        public Type<WalletSyncRequestC2S> type() {
            return TYPE;
        }
    }

    public record WalletHistoryS2C() {
    }

    public record WalletGuiOpenS2C() {
    }

    public record WalletGuiStateS2C() {
    }
}
