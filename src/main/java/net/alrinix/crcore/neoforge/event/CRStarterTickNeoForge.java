package net.alrinix.crcore.neoforge.event;

import net.alrinix.crcore.starter.CRStarterFlow;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/** Drives the starter flow for each server player after their tick. Registered as an instance. */
public final class CRStarterTickNeoForge {
    /**
     * Post, so the flow sees the player after this tick's updates; client players are skipped.
     */
    @SubscribeEvent
    public void onPlayerTick(PlayerTickEvent.Post event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            CRStarterFlow.tick(player);
        }
    }
}
