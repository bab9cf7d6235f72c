/*
 * Gives players who die in an arena dimension their inventory, experience and score back when they
 * respawn. It runs at the end of restoreFrom, so it overwrites whatever vanilla copied or reset
 * from the old player object. When keepEverything is true, everything has already been copied and
 * nothing is done.
 */
package net.alrinix.crcore.neoforge.mixin;

import net.alrinix.crcore.arena.ArenaDimensionManager;
import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ServerPlayer.class)
public abstract class ServerPlayerKeepInventoryArenaMixin {

    @Inject(method = "restoreFrom(Lnet/minecraft/server/level/ServerPlayer;Z)V", at = @At("TAIL"))
    private void crcore$restoreArenaInventory(ServerPlayer that, boolean keepEverything, CallbackInfo ci) {
        // The cast through Object lets the mixin refer to the respawned player it is applied to.
        ServerPlayer self = (ServerPlayer) (Object) this;

        // With keepEverything set, vanilla has already carried the whole state over.
        if (keepEverything) {
            return;
        }

        // Players who died in an arena keep their inventory and experience
        if (!ArenaDimensionManager.isArenaDimension(that.serverLevel())) {
            return;
        }

        // Each experience field is copied as well as the inventory, so level, total and progress
        // within the current level all match the player before death.
        self.getInventory().replaceWith(that.getInventory());
        self.experienceLevel = that.experienceLevel;
        self.totalExperience = that.totalExperience;
        self.experienceProgress = that.experienceProgress;
        self.setScore(that.getScore());
    }
}
