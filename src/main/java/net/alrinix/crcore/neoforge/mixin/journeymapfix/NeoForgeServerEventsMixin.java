/*
 * Delays Journeymap's NeoForge server tick, entity-join and player-login handlers by cancelling
 * them at method head. The first call of the tick handler records a shared timestamp. All three
 * handlers are then skipped until the grace period after that timestamp has passed, and also
 * whenever Services.COMMON_SERVICE is null.
 */
package net.alrinix.crcore.neoforge.mixin.journeymapfix;

import journeymap.api.services.Services;

import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "journeymap/common/event/NeoForgeServerEvents", remap = false)
abstract class NeoForgeServerEventsMixin {

    // Journeymap's server handlers are skipped until this long after the first server tick.
    private static final long CRCORE_STARTUP_GRACE_MS = 15_000L;
    /**
     * Wall-clock time of the first observed server tick, or -1 before any tick. It is volatile so
     * that a write is visible to readers on other threads. Only the first tick sets it, and
     * nothing here resets it.
     */
    private static volatile long crcore$firstServerTickAt = -1L;

    @Inject(method = "onServerTickEvent(Lnet/neoforged/neoforge/event/tick/ServerTickEvent$Pre;)V", at = @At("HEAD"), cancellable = true)
    private void crcore$skipTickUntilReady(CallbackInfo ci) {
        long now = System.currentTimeMillis();
        if (crcore$firstServerTickAt < 0L) {
            crcore$firstServerTickAt = now;
        }

        // Example: the first tick is at 1,000 ms. A tick at 15,999 ms gives 14,999, which is less
        // than 15,000, so it is cancelled. A tick at 16,000 ms gives 15,000, so it runs.
        boolean withinStartupGrace = now - crcore$firstServerTickAt < CRCORE_STARTUP_GRACE_MS;
        if (withinStartupGrace || Services.COMMON_SERVICE == null) {
            ci.cancel();
        }
    }

    @Inject(method = "onEntityJoinWorldEvent(Lnet/neoforged/neoforge/event/entity/EntityJoinLevelEvent;)V", at = @At("HEAD"), cancellable = true)
    private void crcore$skipJoinUntilReady(EntityJoinLevelEvent event, CallbackInfo ci) {
        long firstTickAt = crcore$firstServerTickAt;
        // The field is read once into a local, so the -1 check and the subtraction use the same
        // value. Before any tick the value is -1, which counts as within the grace period, so
        // joins are skipped.
        boolean withinStartupGrace = firstTickAt < 0L || System.currentTimeMillis() - firstTickAt < CRCORE_STARTUP_GRACE_MS;
        if (withinStartupGrace || Services.COMMON_SERVICE == null) {
            ci.cancel();
        }
    }

    @Inject(method = "onPlayerLoggedInEvent(Lnet/neoforged/neoforge/event/entity/player/PlayerEvent$PlayerLoggedInEvent;)V", at = @At("HEAD"), cancellable = true)
    private void crcore$skipLoginUntilReady(PlayerEvent.PlayerLoggedInEvent event, CallbackInfo ci) {
        long firstTickAt = crcore$firstServerTickAt;
        // Same rule as for joins: a login before the first tick, or less than 15 seconds after it,
        // is cancelled.
        boolean withinStartupGrace = firstTickAt < 0L || System.currentTimeMillis() - firstTickAt < CRCORE_STARTUP_GRACE_MS;
        if (withinStartupGrace || Services.COMMON_SERVICE == null) {
            ci.cancel();
        }
    }
}
