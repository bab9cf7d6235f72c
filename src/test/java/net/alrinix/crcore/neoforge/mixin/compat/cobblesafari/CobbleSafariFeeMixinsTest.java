package net.alrinix.crcore.neoforge.mixin.compat.cobblesafari;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;
import java.nio.file.Path;

import maxigregrze.cobblesafari.compat.EntryFeeHelper;
import net.alrinix.crcore.TestWorld;
import net.alrinix.crcore.currency.CurrencyType;
import net.alrinix.crcore.currency.WalletService;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

class CobbleSafariFeeMixinsTest {
    @TempDir
    Path dir;

    private static Object call(Class<?> mixin, String name, Object... args) throws Exception {
        for (Method method : mixin.getDeclaredMethods()) {
            if (method.getName().equals(name)) {
                method.setAccessible(true);
                return method.invoke(null, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    private static CallbackInfoReturnable<Boolean> fee(String handler, ServerPlayer player, boolean enableFee, int amount) throws Exception {
        CallbackInfoReturnable<Boolean> cir = new CallbackInfoReturnable<>();
        call(EntryFeeHelperMixin.class, handler, player, enableFee, "minecraft:emerald", false, amount, cir);
        return cir;
    }

    @Test
    void feesAreCheckedChargedAndRefundedThroughTheWallet() throws Exception {
        ServerPlayer player = new TestWorld(dir).join("Alice");
        WalletService.add(player, CurrencyType.REALMS, 10);

        assertFalse(fee("crcore$useWalletForFeeCheck", player, false, 5).isCancelled());
        assertTrue(fee("crcore$useWalletForFeeCheck", player, true, 10).getReturnValue());
        assertFalse(fee("crcore$useWalletForFeeCheck", player, true, 11).getReturnValue());

        assertTrue(fee("crcore$useWalletForFeeCharge", player, true, 7).getReturnValue());
        assertEquals(3, WalletService.get(player, CurrencyType.REALMS));
        CallbackInfoReturnable<Boolean> refused = fee("crcore$useWalletForFeeCharge", player, true, 4);
        assertTrue(refused.isCancelled());
        assertFalse(refused.getReturnValue());
        assertEquals(3, WalletService.get(player, CurrencyType.REALMS));

        CallbackInfo ci = new CallbackInfo();
        call(DungeonTpAcceptHandlerMixin.class, "crcore$refundWalletFee", player, (EntryFeeHelper.FeeType) null, "minecraft:emerald", 7, ci);
        assertTrue(ci.isCancelled());
        assertEquals(10, WalletService.get(player, CurrencyType.REALMS));
    }
}
