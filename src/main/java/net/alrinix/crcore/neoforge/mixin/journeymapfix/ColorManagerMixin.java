/*
 * Replaces ColorManager's getModNames() call during default block colour setup, so that a null
 * platform service or a null result gives an empty string and never reaches the caller.
 */
package net.alrinix.crcore.neoforge.mixin.journeymapfix;

import journeymap.api.services.CommonPlatformService;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Pseudo
@Mixin(targets = "journeymap/client/cartography/color/ColorManager", remap = false)
abstract class ColorManagerMixin {

    @Redirect(method = "initDefaultBlockColors()V",
            at = @At(value = "INVOKE",
                    target = "Ljourneymap/api/services/CommonPlatformService;getModNames()Ljava/lang/String;"))
    private String crcore$safeGetModNames(CommonPlatformService service) {
        // Calling through a null service would throw, so an empty string means that no mod names
        // are known.
        if (service == null) {
            return "";
        }

        String modNames = service.getModNames();
        return modNames != null ? modNames : "";
    }
}
