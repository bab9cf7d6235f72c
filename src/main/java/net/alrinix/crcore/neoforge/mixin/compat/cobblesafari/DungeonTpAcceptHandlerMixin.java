/*
 * Takes over CobbleSafari's dungeon fee refund when wallet fees are active, and pays the fee
 * amount back through CobbleSafariWalletFeeCompat instead of the original refund. The target is
 * named by string and marked @Pseudo, so it need not be on the build classpath.
 */
package net.alrinix.crcore.neoforge.mixin.compat.cobblesafari;

import maxigregrze.cobblesafari.compat.EntryFeeHelper;

import net.alrinix.crcore.compat.CobbleSafariWalletFeeCompat;
import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "maxigregrze/cobblesafari/dungeon/DungeonTpAcceptHandler", remap = false)
public abstract class DungeonTpAcceptHandlerMixin {
    @Inject(method = "refundFee(Lnet/minecraft/server/level/ServerPlayer;Lmaxigregrze/cobblesafari/compat/EntryFeeHelper$FeeType;Ljava/lang/String;I)V", at = @At("HEAD"), cancellable = true)
    private static void crcore$refundWalletFee(ServerPlayer player, EntryFeeHelper.FeeType feeType, String feeItem, int feeAmount, CallbackInfo ci) {
        // The refund path passes true as the enable flag, so only shouldUseWalletFee's own
        // conditions decide; feeType and feeItem are ignored.
        if (!CobbleSafariWalletFeeCompat.shouldUseWalletFee(true)) {
            return;
        }
        CobbleSafariWalletFeeCompat.refund(player, feeAmount);
        // Cancelling after the wallet refund keeps the original refundFee body from also running.
        ci.cancel();
    }
}
