/*
 * Refuses block interactions by server players in the realms world dimension, at the start of a
 * block state's item use and empty-hand use. Both hooks run the same ordered checks against
 * RealmsWorldAccess, and the first one that matches decides the result. A protected spawn crop is
 * refused for everyone. After that, bypass permission, always-allowed blocks, allowed items (item
 * use only), allowed restricted blocks and harvestable crops each let the vanilla method run.
 * Anything left over is answered with FAIL, and the block's own handler never runs.
 */
package net.alrinix.crcore.neoforge.mixin;

import net.alrinix.crcore.realmsworld.RealmsWorldAccess;
import net.alrinix.crcore.realmsworld.RealmsWorldManager;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.phys.BlockHitResult;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = BlockBehaviour.BlockStateBase.class, priority = 2000)
public abstract class BlockStateBaseMixin {

    @Inject(
            method = "useItemOn(Lnet/minecraft/world/item/ItemStack;Lnet/minecraft/world/level/Level;Lnet/minecraft/world/entity/player/Player;Lnet/minecraft/world/InteractionHand;Lnet/minecraft/world/phys/BlockHitResult;)Lnet/minecraft/world/ItemInteractionResult;",
            at = @At("HEAD"),
            cancellable = true
    )
    private void crcore$blockRestrictedUseItemOn(
            ItemStack stack,
            Level level,
            Player player,
            InteractionHand hand,
            BlockHitResult hitResult,
            CallbackInfoReturnable<ItemInteractionResult> cir) {
        // Client-side calls carry a player that is not a ServerPlayer, so only the server's
        // handling of the interaction is filtered.
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return;
        }
        // The dimension is taken from the player's own level, not from the level argument.
        if (!serverPlayer.level().dimension().equals(RealmsWorldManager.REALMS_WORLD_KEY)) {
            return;
        }
        // This comes before the bypass check, so even players who can bypass restrictions get FAIL
        // on a protected spawn crop.
        if (RealmsWorldAccess.isProtectedSpawnCropInteraction(level, hitResult.getBlockPos())) {
            cir.setReturnValue(ItemInteractionResult.FAIL);
            return;
        }
        // A bypassing player skips every remaining check, including the item and block whitelists.
        if (RealmsWorldAccess.canBypassRestrictions(serverPlayer)) {
            return;
        }
        if (RealmsWorldAccess.isAlwaysAllowedBlockInteraction(level, hitResult.getBlockPos())) {
            return;
        }
        // An allowed stack passes whatever block it is used on, even one no whitelist below would
        // accept.
        if (RealmsWorldAccess.isAllowedRestrictedItem(stack)) {
            return;
        }
        if (RealmsWorldAccess.isAllowedRestrictedBlockInteraction(level, hitResult.getBlockPos())) {
            return;
        }
        if (RealmsWorldAccess.canHarvestRestrictedCrop(level, hitResult.getBlockPos())) {
            return;
        }
        // Setting a return value cancels the vanilla method, so the block's interaction code is
        // skipped entirely.
        cir.setReturnValue(ItemInteractionResult.FAIL);
    }

    @Inject(
            method = "useWithoutItem(Lnet/minecraft/world/level/Level;Lnet/minecraft/world/entity/player/Player;Lnet/minecraft/world/phys/BlockHitResult;)Lnet/minecraft/world/InteractionResult;",
            at = @At("HEAD"),
            cancellable = true
    )
    private void crcore$blockRestrictedUseWithoutItem(
            Level level,
            Player player,
            BlockHitResult hitResult,
            CallbackInfoReturnable<InteractionResult> cir) {
        // Same chain as the item hook, minus the item whitelist, because no stack is involved in
        // an empty-hand use.
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return;
        }
        if (!serverPlayer.level().dimension().equals(RealmsWorldManager.REALMS_WORLD_KEY)) {
            return;
        }
        // As with item use, bypass permission does not override spawn-crop protection.
        if (RealmsWorldAccess.isProtectedSpawnCropInteraction(level, hitResult.getBlockPos())) {
            cir.setReturnValue(InteractionResult.FAIL);
            return;
        }
        if (RealmsWorldAccess.canBypassRestrictions(serverPlayer)) {
            return;
        }
        if (RealmsWorldAccess.isAlwaysAllowedBlockInteraction(level, hitResult.getBlockPos())) {
            return;
        }
        if (RealmsWorldAccess.isAllowedRestrictedBlockInteraction(level, hitResult.getBlockPos())) {
            return;
        }
        if (RealmsWorldAccess.canHarvestRestrictedCrop(level, hitResult.getBlockPos())) {
            return;
        }
        // Reached only when no rule above allowed the interaction.
        cir.setReturnValue(InteractionResult.FAIL);
    }
}
