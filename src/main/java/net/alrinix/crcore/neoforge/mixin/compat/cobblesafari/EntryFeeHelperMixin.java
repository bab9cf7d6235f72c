/*
 * Sends CobbleSafari's entry-fee check and entry-fee charge to the wallet. Each hook runs at the
 * start of its target method. When wallet fees apply for the given enable flag, it returns the
 * wallet result in place of the original. On that path the item and Cobbledollar arguments are
 * ignored; otherwise the original logic runs untouched.
 */
package net.alrinix.crcore.neoforge.mixin.compat.cobblesafari;

import net.alrinix.crcore.compat.CobbleSafariWalletFeeCompat;
import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "maxigregrze/cobblesafari/compat/EntryFeeHelper", remap = false)
public abstract class EntryFeeHelperMixin {
    @Inject(method = "hasEnoughForFee(Lnet/minecraft/server/level/ServerPlayer;ZLjava/lang/String;ZI)Z", at = @At("HEAD"), cancellable = true)
    private static void crcore$useWalletForFeeCheck(ServerPlayer player, boolean enableFee, String entryFeeItem, boolean useCobbledollar, int entryFeeAmount, CallbackInfoReturnable<Boolean> cir) {
        if (!CobbleSafariWalletFeeCompat.shouldUseWalletFee(enableFee)) {
            return;
        }
        // Only the fee amount reaches the wallet check, and setting the return value skips the
        // original method body.
        cir.setReturnValue(CobbleSafariWalletFeeCompat.hasEnough(player, entryFeeAmount));
    }

    @Inject(method = "tryChargeFee(Lnet/minecraft/server/level/ServerPlayer;ZLjava/lang/String;ZI)Z", at = @At("HEAD"), cancellable = true)
    private static void crcore$useWalletForFeeCharge(ServerPlayer player, boolean enableFee, String entryFeeItem, boolean useCobbledollar, int entryFeeAmount, CallbackInfoReturnable<Boolean> cir) {
        if (!CobbleSafariWalletFeeCompat.shouldUseWalletFee(enableFee)) {
            return;
        }
        // The check and the charge are hooked separately. A caller that checks first and then
        // charges therefore sees the wallet on both steps, as long as shouldUseWalletFee gives the
        // same answer both times.
        cir.setReturnValue(CobbleSafariWalletFeeCompat.tryCharge(player, entryFeeAmount));
    }
}
