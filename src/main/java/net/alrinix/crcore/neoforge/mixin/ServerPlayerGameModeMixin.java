/*
 * Filters the server's block-use step for players in the realms world, using the same order of
 * checks as the block-state hook. The exception is always-allowed blocks. For those, the hook runs
 * the block's item use and, if needed, its empty-hand use itself, then returns that result.
 * Nothing after the hook runs in that case, so the held item's own use on the block is never
 * reached.
 */
package net.alrinix.crcore.neoforge.mixin;

import net.alrinix.crcore.realmsworld.RealmsWorldAccess;
import net.alrinix.crcore.realmsworld.RealmsWorldManager;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.ServerPlayerGameMode;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = ServerPlayerGameMode.class, priority = 2000)
public abstract class ServerPlayerGameModeMixin {

    @Inject(
            method = "useItemOn(Lnet/minecraft/server/level/ServerPlayer;Lnet/minecraft/world/level/Level;Lnet/minecraft/world/item/ItemStack;Lnet/minecraft/world/InteractionHand;Lnet/minecraft/world/phys/BlockHitResult;)Lnet/minecraft/world/InteractionResult;",
            at = @At("HEAD"),
            cancellable = true
    )
    private void crcore$blockRestrictedUseItemOn(
            ServerPlayer player,
            Level level,
            ItemStack stack,
            InteractionHand hand,
            BlockHitResult hitResult,
            CallbackInfoReturnable<InteractionResult> cir
    ) {
        // The player parameter is already a ServerPlayer, so no type check is needed before
        // reading its dimension.
        if (!player.level().dimension().equals(RealmsWorldManager.REALMS_WORLD_KEY)) {
            return;
        }
        // As in the other hooks, spawn-crop protection is applied before bypass permission is
        // checked.
        if (RealmsWorldAccess.isProtectedSpawnCropInteraction(level, hitResult.getBlockPos())) {
            cir.setReturnValue(InteractionResult.FAIL);
            return;
        }
        if (RealmsWorldAccess.canBypassRestrictions(player)) {
            return;
        }
        if (RealmsWorldAccess.isAlwaysAllowedBlockInteraction(level, hitResult.getBlockPos())) {
            // Use the block directly instead of continuing the normal use flow
            BlockPos pos = hitResult.getBlockPos();
            BlockState state = level.getBlockState(pos);

            // The block's item handler is called directly. No sneaking or cooldown check is made
            // here.
            ItemInteractionResult result = state.useItemOn(stack, level, player, hand, hitResult);

            // A consuming result is converted through result(), so a success from the block
            // becomes the matching InteractionResult.
            if (result.consumesAction()) {
                cir.setReturnValue(result.result());
                return;
            }
            // A failed item use ends here without trying the empty-hand interaction.
            if (result == ItemInteractionResult.FAIL) {
                cir.setReturnValue(InteractionResult.FAIL);
                return;
            }
            // Any result that neither consumes the use nor fails falls through to the empty-hand
            // interaction, and its result becomes the final one.
            cir.setReturnValue(state.useWithoutItem(level, player, hitResult));
            return;
        }
        // An allowed stack returns without a value, so the vanilla flow runs as usual, including
        // the item's own use.
        if (RealmsWorldAccess.isAllowedRestrictedItem(stack)) {
            return;
        }
        if (RealmsWorldAccess.isAllowedRestrictedBlockInteraction(level, hitResult.getBlockPos())) {
            return;
        }
        if (RealmsWorldAccess.canHarvestRestrictedCrop(level, hitResult.getBlockPos())) {
            return;
        }
        // Cancels the vanilla method, so neither the block nor the item reacts.
        cir.setReturnValue(InteractionResult.FAIL);
    }
}
