/*
 * Guards two platform-service calls in Journeymap's server start and stop handlers. At startup,
 * the server plugin scan result becomes an empty list when the service is null, so the caller sees
 * no plugins instead of failing. At shutdown, getServer() goes through the same fallback search
 * used elsewhere in this package: first the service, then the Journeymap instance, then NeoForge's
 * lifecycle hooks, then the client's integrated server, and finally null.
 */
package net.alrinix.crcore.neoforge.mixin.journeymapfix;

import java.util.Collections;
import java.util.List;

import journeymap.api.services.CommonPlatformService;

import net.minecraft.server.MinecraftServer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Pseudo
@Mixin(targets = "journeymap/common/Journeymap", remap = false)
abstract class JourneymapCommonMixin {

    @Redirect(method = "serverStarting(Lnet/minecraft/server/MinecraftServer;)V",
            at = @At(value = "INVOKE",
                    target = "Ljourneymap/api/services/CommonPlatformService;getServerPluginScanResult()Ljava/util/List;"))
    private List<Class<?>> crcore$safeGetServerPluginScanResult(CommonPlatformService service) {
        if (service == null) {
            // This is an immutable empty list, the same result as a scan that found no plugins.
            return Collections.emptyList();
        }
        return service.getServerPluginScanResult();
    }

    @Redirect(method = "serverStopping(Lnet/minecraft/server/MinecraftServer;)V",
            at = @At(value = "INVOKE",
                    target = "Ljourneymap/api/services/CommonPlatformService;getServer()Lnet/minecraft/server/MinecraftServer;"))
    private MinecraftServer crcore$safeGetServerOnStop(CommonPlatformService service) {
        // An exception or a null from the service falls through to the reflective sources below
        // rather than ending the lookup.
        if (service != null) {
            try {
                MinecraftServer resolved = service.getServer();
                if (resolved != null) {
                    return resolved;
                }
            } catch (Throwable ignored) {
            }
        }

        try {
            // The class this mixin targets is reached by name here, and its server is read through
            // its getInstance() and getServer() methods.
            Class<?> journeymapClass = Class.forName("journeymap.common.Journeymap");
            Object instance = journeymapClass.getMethod("getInstance").invoke(null);
            if (instance != null) {
                Object server = journeymapClass.getMethod("getServer").invoke(instance);
                if (server instanceof MinecraftServer minecraftServer) {
                    return minecraftServer;
                }
            }
        } catch (Throwable ignored) {
        }

        try {
            Class<?> lifecycleHooks = Class.forName("net.neoforged.neoforge.server.ServerLifecycleHooks");
            Object server = lifecycleHooks.getMethod("getCurrentServer").invoke(null);
            // The instanceof test also rejects a null result, letting the search continue to the
            // client.
            if (server instanceof MinecraftServer minecraftServer) {
                return minecraftServer;
            }
        } catch (Throwable ignored) {
        }

        try {
            Class<?> minecraftClass = Class.forName("net.minecraft.client.Minecraft");
            Object minecraft = minecraftClass.getMethod("getInstance").invoke(null);
            // With no client instance there is no integrated server to return.
            if (minecraft == null) {
                return null;
            }

            Object server = minecraftClass.getMethod("getSingleplayerServer").invoke(minecraft);
            if (!(server instanceof MinecraftServer minecraftServer)) {
                return null;
            }
            return minecraftServer;
        } catch (Throwable ignored) {
            return null;
        }
    }
}
