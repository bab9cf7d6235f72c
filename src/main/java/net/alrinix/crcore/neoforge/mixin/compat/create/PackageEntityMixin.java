/*
 * Hooks Create's package entity. Every tick reports the entity to RealmsWorldManager for tracking.
 * Player interaction is refused with FAIL when a server player is under realms-world restrictions
 * and has no bypass. The target is named by string and marked @Pseudo, so it can be absent from
 * the build classpath.
 */
package net.alrinix.crcore.neoforge.mixin.compat.create;

import net.alrinix.crcore.realmsworld.RealmsWorldAccess;
import net.alrinix.crcore.realmsworld.RealmsWorldManager;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "com.simibubi.create.content.logistics.box.PackageEntity")
public abstract class PackageEntityMixin {
    @Inject(method = "tick()V", at = @At("HEAD"))
    private void crcore$trackPackageInRealmsWorld(CallbackInfo ci) {
        // The cast through Object lets this mixin class, which does not extend Entity, pass the
        // target instance as an Entity; it runs every tick with no dimension check here.
        RealmsWorldManager.trackCreatePackageEntity((Entity) (Object) this);
    }

    @Inject(method = "interact(Lnet/minecraft/world/entity/player/Player;Lnet/minecraft/world/InteractionHand;)Lnet/minecraft/world/InteractionResult;", at = @At("HEAD"), cancellable = true)
    private void crcore$blockPackageInteractInRealmsWorld(Player player, InteractionHand hand, CallbackInfoReturnable<InteractionResult> cir) {
        // A player that is not a ServerPlayer, such as one on the client, always proceeds to the
        // original interact.
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return;
        }
        if (!RealmsWorldAccess.isRestricted(serverPlayer)) {
            return;
        }
        // Restriction is tested first and bypass second; FAIL needs a restricted player without
        // bypass rights.
        if (RealmsWorldAccess.canBypassRestrictions(serverPlayer)) {
            return;
        }

        // Returning FAIL at the head skips the original interact body entirely.
        cir.setReturnValue(InteractionResult.FAIL);
    }
}
