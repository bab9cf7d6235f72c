/*
 * Applies the realms-world rules while packets are being handled, for three packet types: use item
 * on a block, use item in the air, and interact with an entity. Every hook first confirms through
 * a shared dimension helper that the shadowed player is in the realms world. Block and item use
 * then consult a second helper that grants permission for bypass, or for an allowed item in either
 * hand. Block use checks always-allowed blocks before any permission check, and it refuses
 * off-hand door or trapdoor clicks from players without permission. Entity interaction consults
 * the entity allow lists after bypass.
 */
package net.alrinix.crcore.neoforge.mixin;

import net.alrinix.crcore.realmsworld.RealmsWorldAccess;
import net.alrinix.crcore.realmsworld.RealmsWorldManager;
import net.minecraft.network.protocol.game.ServerboundInteractPacket;
import net.minecraft.network.protocol.game.ServerboundUseItemOnPacket;
import net.minecraft.network.protocol.game.ServerboundUseItemPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Packet-level filter that drops restricted interactions once the handler runs on the server
 * thread and has acknowledged the packet's block changes; cancelling skips the rest of the handler.
 */
@Mixin(value = ServerGamePacketListenerImpl.class, priority = 2000)
public abstract class ServerGamePacketListenerImplMixin {

    /**
     * The connection's player, read by both helpers and all three hooks.
     */
    @Shadow
    public ServerPlayer player;

    /**
     * False while no player is attached, so every hook then lets the packet through.
     */
    private boolean crcore$isInRealmsWorld() {
        return player != null && player.level().dimension().equals(RealmsWorldManager.REALMS_WORLD_KEY);
    }

    /**
     * Both hands are checked whichever hand the packet names. For example, an allowed item in the
     * off hand also permits a main-hand use.
     */
    private boolean crcore$canUseRestrictedItem() {
        if (player == null) {
            return false;
        }
        if (RealmsWorldAccess.canBypassRestrictions(player)) {
            return true;
        }
        ItemStack mainHand = player.getMainHandItem();
        ItemStack offHand = player.getOffhandItem();
        return RealmsWorldAccess.isAllowedRestrictedItem(mainHand) || RealmsWorldAccess.isAllowedRestrictedItem(offHand);
    }

    /**
     * The check order differs from the game-mode hook: always-allowed blocks are accepted before
     * bypass or held items are considered.
     */
    @Inject(method = "handleUseItemOn(Lnet/minecraft/network/protocol/game/ServerboundUseItemOnPacket;)V", at = @At(value = "INVOKE", target = "Lnet/minecraft/server/network/ServerGamePacketListenerImpl;ackBlockChangesUpTo(I)V", shift = At.Shift.AFTER), cancellable = true)
    private void crcore$blockRestrictedUseItemOn(ServerboundUseItemOnPacket packet, CallbackInfo ci) {
        if (!crcore$isInRealmsWorld()) {
            return;
        }
        // Refused before any permission check, so bypassing players cannot act on protected spawn
        // crops either.
        if (player != null && RealmsWorldAccess.isProtectedSpawnCropInteraction(
                player.serverLevel(),
                packet.getHitResult().getBlockPos()
        )) {
            ci.cancel();
            return;
        }

        // Always-allowed blocks pass for every player, with or without an allowed item.
        if (player != null && RealmsWorldAccess.isAlwaysAllowedBlockInteraction(
                player.serverLevel(),
                packet.getHitResult().getBlockPos()
        )) {
            return;
        }

        // Bypass or an allowed item in either hand lets the packet through, including off-hand
        // door or trapdoor clicks.
        if (crcore$canUseRestrictedItem()) {
            return;
        }

        // Reached only by players without bypass or an allowed item. An off-hand click on a door
        // or trapdoor is dropped, while the same main-hand click goes on to the block whitelists
        // below.
        if (player != null
                && packet.getHand() == InteractionHand.OFF_HAND
                && RealmsWorldAccess.isDoorOrTrapdoorInteraction(
                player.serverLevel(),
                packet.getHitResult().getBlockPos()
        )) {
            ci.cancel();
            return;
        }

        if (player != null && RealmsWorldAccess.isAllowedRestrictedBlockInteraction(
                player.serverLevel(),
                packet.getHitResult().getBlockPos()
        )) {
            return;
        }

        if (player != null && RealmsWorldAccess.canHarvestRestrictedCrop(
                player.serverLevel(),
                packet.getHitResult().getBlockPos()
        )) {
            return;
        }

        // No rule accepted the use, so the rest of the handler never runs.
        ci.cancel();
    }

    /**
     * Only stacks flagged as protected restricted items are filtered here, and any other item use
     * passes untouched.
     */
    @Inject(method = "handleUseItem(Lnet/minecraft/network/protocol/game/ServerboundUseItemPacket;)V", at = @At(value = "INVOKE", target = "Lnet/minecraft/server/network/ServerGamePacketListenerImpl;ackBlockChangesUpTo(I)V", shift = At.Shift.AFTER), cancellable = true)
    private void crcore$blockRestrictedUseItem(ServerboundUseItemPacket packet, CallbackInfo ci) {
        if (!crcore$isInRealmsWorld()) {
            return;
        }

        if (player != null) {
            // The stack is taken from the hand named in the packet.
            ItemStack stack = player.getItemInHand(packet.getHand());
            if (!RealmsWorldAccess.isProtectedRestrictedItem(stack)) {
                return;
            }
        }

        // Permission looks at both hands. A protected item in the main hand passes if the off hand
        // holds an allowed item.
        if (crcore$canUseRestrictedItem()) {
            return;
        }
        ci.cancel();
    }

    /**
     * Injected right after the thread check, so the lookups below run on the server thread.
     */
    @Inject(method = "handleInteract(Lnet/minecraft/network/protocol/game/ServerboundInteractPacket;)V", at = @At(value = "INVOKE", target = "Lnet/minecraft/network/protocol/PacketUtils;ensureRunningOnSameThread(Lnet/minecraft/network/protocol/Packet;Lnet/minecraft/network/PacketListener;Lnet/minecraft/server/level/ServerLevel;)V", shift = At.Shift.AFTER), cancellable = true)
    private void crcore$blockRestrictedEntityInteract(ServerboundInteractPacket packet, CallbackInfo ci) {
        if (!crcore$isInRealmsWorld()) {
            return;
        }

        if (RealmsWorldAccess.canBypassRestrictions(player)) {
            return;
        }

        // The target is resolved from the packet's entity id in the player's current server level.
        Entity target = packet.getTarget(player.serverLevel());
        if (RealmsWorldAccess.isAlwaysAllowedEntityInteraction(target)) {
            return;
        }

        // Always-allowed entities are checked first, then the general entity allow list, and
        // either one lets the interaction through.
        if (RealmsWorldAccess.isAllowedEntityInteraction(target)) {
            return;
        }
        // Drops the interaction when neither list accepts the target.
        ci.cancel();
    }
}
