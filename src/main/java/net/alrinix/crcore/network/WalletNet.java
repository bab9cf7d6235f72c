/*
 * Holds one process-wide transport in a volatile field and routes every send through it. Each send
 * reads the field once into a local, so an install on another thread cannot change it between the
 * null check and the call.
 */
package net.alrinix.crcore.network;

import com.mojang.logging.LogUtils;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

import org.slf4j.Logger;

/**
 * Common send facade for every CRCore payload (the arena ones too). The loader-specific side
 * installs the transport; until then payloads are dropped with a warning.
 */
public final class WalletNet {
    private static final Logger LOGGER = LogUtils.getLogger();

    public interface Transport {
        void sendToClient(ServerPlayer player, CustomPacketPayload payload);

        void sendToServer(CustomPacketPayload payload);
    }

    /**
     * Volatile so that an install on one thread is seen by sends on others; a later install
     * replaces the earlier one.
     */
    private static volatile Transport transport;

    private WalletNet() {
    }

    public static void install(Transport newTransport) {
        transport = newTransport;
    }

    public static void sendToClient(ServerPlayer player, CustomPacketPayload payload) {
        Transport current = transport;
        if (current == null) {
            // The payload's type id and the player name are logged so that a dropped send can be
            // traced.
            LOGGER.warn("[CRCore][Net] No transport installed; dropped {} for {}", payload.type().id(), player.getGameProfile().getName());
            return;
        }
        current.sendToClient(player, payload);
    }

    public static void sendToServer(CustomPacketPayload payload) {
        Transport current = transport;
        if (current == null) {
            LOGGER.warn("[CRCore][Net] No transport installed; dropped {}", payload.type().id());
            return;
        }
        current.sendToServer(payload);
    }
}
