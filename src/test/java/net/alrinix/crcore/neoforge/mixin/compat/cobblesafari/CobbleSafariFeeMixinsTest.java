/*
 * Calls the CobbleSafari fee handlers of two mixin classes directly by reflection, with a new
 * callback object each time. It checks that entry fees are checked against, charged from and
 * refunded to the player's REALMS wallet. The wallet starts at 10, and each balance follows from
 * the step before it.
 */
package net.alrinix.crcore.neoforge.mixin.compat.cobblesafari;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import maxigregrze.cobblesafari.compat.EntryFeeHelper;
import net.alrinix.crcore.TestWorld;
import net.alrinix.crcore.currency.*;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.spongepowered.asm.mixin.injection.callback.*;

class CobbleSafariFeeMixinsTest {
    @TempDir Path dir;
    ServerPlayer player;

    /**
     * Invokes the first declared method with this name as a static method, so the handler must be
     * static and its name unique in the class. Throws when no method matches.
     */
    private static void call(Class<?> mixin, String name, Object... args) throws Exception {
        for (var method : mixin.getDeclaredMethods()) {
            if (method.getName().equals(name)) {
                method.setAccessible(true);
                method.invoke(null, args);
                return;
            }
        }
        throw new NoSuchMethodException(name);
    }

    private CallbackInfoReturnable<Boolean> fee(String handler, boolean enableFee, int amount) throws Exception {
        var cir = new CallbackInfoReturnable<Boolean>();
        // Arguments follow the handler's order: player, fee on or off, item id, a flag passed as
        // false, the amount, then the callback.
        call(EntryFeeHelperMixin.class, handler, player, enableFee, "minecraft:emerald", false, amount, cir);
        return cir;
    }

    private long realms() {
        return WalletService.get(player, CurrencyType.REALMS);
    }

    @Test
    void feesAreCheckedChargedAndRefundedThroughTheWallet() throws Exception {
        player = new TestWorld(dir).join("Alice");
        WalletService.add(player, CurrencyType.REALMS, 10);

        // With the fee off, the check leaves the callback uncancelled. With it on, 10 against a
        // balance of 10 passes.
        assertFalse(fee("crcore$useWalletForFeeCheck", false, 5).isCancelled());
        assertTrue(fee("crcore$useWalletForFeeCheck", true, 10).getReturnValue());

        // Charging 7 leaves 3, so a following charge of 4 is refused: cancelled, returning false,
        // and the balance untouched.
        assertTrue(fee("crcore$useWalletForFeeCharge", true, 7).getReturnValue());
        assertEquals(3, realms());
        var refused = fee("crcore$useWalletForFeeCharge", true, 4);
        assertTrue(refused.isCancelled() && !refused.getReturnValue());
        assertEquals(3, realms());

        var ci = new CallbackInfo();
        // The refund of 7 brings 3 back to 10 and cancels the call it hooks. The fee type is
        // passed as null.
        call(DungeonTpAcceptHandlerMixin.class, "crcore$refundWalletFee", player, (EntryFeeHelper.FeeType) null, "minecraft:emerald", 7, ci);
        assertTrue(ci.isCancelled());
        assertEquals(10, realms());
    }
}
