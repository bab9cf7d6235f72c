/*
 * Replaces the getServer() call inside CommonConstants.getServerConfigDir() with a chain of
 * lookups, so that the method gets a real server whenever any source has one. The sources are
 * tried in this order: the platform service, Journeymap's own instance, NeoForge's lifecycle
 * hooks, and then the client's integrated server. The first non-null MinecraftServer is returned.
 * Every stage catches Throwable, so a missing class or method, or an error thrown by a call, moves
 * the search on to the next stage instead of ending it.
 */
package net.alrinix.crcore.neoforge.mixin.journeymapfix;

import journeymap.api.services.CommonPlatformService;

import net.minecraft.server.MinecraftServer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Pseudo
@Mixin(targets = "journeymap/common/CommonConstants", remap = false)
abstract class CommonConstantsMixin {

    @Redirect(method = "getServerConfigDir()Ljava/lang/String;",
            at = @At(value = "INVOKE",
                    target = "Ljourneymap/api/services/CommonPlatformService;getServer()Lnet/minecraft/server/MinecraftServer;"))
    private static MinecraftServer crcore$safeGetServerConfigDirServer(CommonPlatformService service) {
        if (service != null) {
            try {
                MinecraftServer resolved = service.getServer();
                if (resolved != null) {
                    return resolved;
                }
            } catch (Throwable ignored) {
            }
        }

        // The class is looked up by name through reflection, so if it is absent the exception is
        // swallowed and the search goes on.
        try {
            Class<?> journeymapClass = Class.forName("journeymap.common.Journeymap");
            Object instance = journeymapClass.getMethod("getInstance").invoke(null);
            if (instance != null) {
                Object server = journeymapClass.getMethod("getServer").invoke(instance);
                // The instanceof test also rejects a null result, which lets the search continue
                // to the next source.
                if (server instanceof MinecraftServer minecraftServer) {
                    return minecraftServer;
                }
            }
        } catch (Throwable ignored) {
        }

        try {
            Class<?> lifecycleHooks = Class.forName("net.neoforged.neoforge.server.ServerLifecycleHooks");
            Object server = lifecycleHooks.getMethod("getCurrentServer").invoke(null);
            if (server instanceof MinecraftServer minecraftServer) {
                return minecraftServer;
            }
        } catch (Throwable ignored) {
        }

        // On a dedicated server the client class cannot be loaded, so Class.forName throws and the
        // catch returns null. The caller therefore sees null only when every source has failed.
        try {
            Class<?> minecraftClass = Class.forName("net.minecraft.client.Minecraft");
            Object minecraft = minecraftClass.getMethod("getInstance").invoke(null);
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
