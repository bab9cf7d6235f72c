/*
 * Makes a Cobblemon display case refuse item updates inside the realms world. A hook at the start
 * of updateItem checks the player's level and, when it is the realms world, returns FAIL before
 * the original method body runs. In any other dimension, or when the player is null, the original
 * method runs unchanged.
 */
package net.alrinix.crcore.neoforge.mixin.cobblemon;

import com.cobblemon.mod.common.block.entity.DisplayCaseBlockEntity;

import net.alrinix.crcore.realmsworld.RealmsWorldManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(DisplayCaseBlockEntity.class)
public abstract class DisplayCaseBlockEntityMixin {
    @Inject(method = "updateItem(Lnet/minecraft/world/entity/player/Player;Lnet/minecraft/world/InteractionHand;)Lnet/minecraft/world/InteractionResult;", at = @At("HEAD"), cancellable = true)
    private void crcore$blockDisplayCaseUpdate(Player player, InteractionHand hand, CallbackInfoReturnable<InteractionResult> cir) {
        if (!crcore$isRealmsWorld(player == null ? null : player.level())) {
            return;
        }

        // Setting a return value on the cancellable callback ends updateItem here, so the original
        // item swap code never runs.
        cir.setReturnValue(InteractionResult.FAIL);
    }

    /**
     * A match is either the exact REALMS_WORLD_KEY or the path test below; a null level counts as
     * not being the realms world.
     */
    private static boolean crcore$isRealmsWorld(Level level) {
        if (level == null) {
            return false;
        }
        if (level.dimension().equals(RealmsWorldManager.REALMS_WORLD_KEY)) {
            return true;
        }

        // Any dimension whose path is realms_world counts, whatever its namespace.
        ResourceLocation dimId = level.dimension().location();
        return "realms_world".equals(dimId.getPath());
    }
}
