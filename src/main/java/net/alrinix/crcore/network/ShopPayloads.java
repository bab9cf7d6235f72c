package net.alrinix.crcore.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Shop payloads for a shop screen. The shop talks in chat, so nothing sends these yet. */
public final class ShopPayloads {
    private ShopPayloads() {
    }

    public record ShopOpenS2C() implements CustomPacketPayload {
        public static final Type<ShopOpenS2C> TYPE = WalletPayloads.type("shop_open");
        public static final StreamCodec<RegistryFriendlyByteBuf, ShopOpenS2C> STREAM_CODEC = StreamCodec.unit(new ShopOpenS2C());

        @Override
        public Type<ShopOpenS2C> type() {
            return TYPE;
        }
    }

    public record ShopStateS2C() implements CustomPacketPayload {
        public static final Type<ShopStateS2C> TYPE = WalletPayloads.type("shop_state");
        public static final StreamCodec<RegistryFriendlyByteBuf, ShopStateS2C> STREAM_CODEC = StreamCodec.unit(new ShopStateS2C());

        @Override
        public Type<ShopStateS2C> type() {
            return TYPE;
        }
    }

    public record ShopErrorS2C() implements CustomPacketPayload {
        public static final Type<ShopErrorS2C> TYPE = WalletPayloads.type("shop_error");
        public static final StreamCodec<RegistryFriendlyByteBuf, ShopErrorS2C> STREAM_CODEC = StreamCodec.unit(new ShopErrorS2C());

        @Override
        public Type<ShopErrorS2C> type() {
            return TYPE;
        }
    }

    public record ShopFeedbackS2C() implements CustomPacketPayload {
        public static final Type<ShopFeedbackS2C> TYPE = WalletPayloads.type("shop_feedback");
        public static final StreamCodec<RegistryFriendlyByteBuf, ShopFeedbackS2C> STREAM_CODEC = StreamCodec.unit(new ShopFeedbackS2C());

        @Override
        public Type<ShopFeedbackS2C> type() {
            return TYPE;
        }
    }
}
