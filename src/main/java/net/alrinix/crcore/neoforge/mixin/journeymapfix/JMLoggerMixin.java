/*
 * Redirects the loader-version lookup in JMLogger.getPropertiesSummary(), so that a null platform
 * service produces the text "unknown" instead of a NullPointerException. When a service is
 * present, the call passes straight through and its result is returned unchanged.
 */
package net.alrinix.crcore.neoforge.mixin.journeymapfix;

import journeymap.api.services.CommonPlatformService;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Pseudo
@Mixin(targets = "journeymap/client/log/JMLogger", remap = false)
public abstract class JMLoggerMixin {

    @Redirect(method = "getPropertiesSummary()Ljava/lang/String;",
            at = @At(value = "INVOKE",
                    target = "Ljourneymap/api/services/CommonPlatformService;getLoaderVersion()Ljava/lang/String;"))
    private static String crcore$safeGetLoaderVersion(CommonPlatformService service) {
        if (service == null) {
            return "unknown";
        }
        return service.getLoaderVersion();
    }
}
