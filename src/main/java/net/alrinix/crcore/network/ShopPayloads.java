package net.alrinix.crcore.network;

/** Shop payloads for a shop screen. The shop talks in chat, so nothing sends these yet. */
public final class ShopPayloads {
    private ShopPayloads() {
    }

    /**
     * No fields, TYPE or codec, so these cannot be registered or sent as they stand.
     */
    public record ShopOpenS2C() {
    }

    public record ShopStateS2C() {
    }

    public record ShopErrorS2C() {
    }

    public record ShopFeedbackS2C() {
    }
}
