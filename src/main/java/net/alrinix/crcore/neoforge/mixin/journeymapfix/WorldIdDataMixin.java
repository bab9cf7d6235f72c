/*
 * Redirects both getServer() calls in WorldIdData, the one in its no-argument constructor and the
 * one in its get() method, to a single resolver. The resolver tries the platform service, then
 * Journeymap's singleton, then NeoForge's current-server hook, then the client's integrated
 * server. It returns the first MinecraftServer it finds, or null. Exceptions at each stage are
 * caught and the next stage is tried, so neither construction nor get() sees an exception from the
 * lookup itself.
 */
package net.alrinix.crcore.neoforge.mixin.journeymapfix;

import journeymap.api.services.CommonPlatformService;

import net.minecraft.server.MinecraftServer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Pseudo
@Mixin(targets = "journeymap/common/nbt/WorldIdData", remap = false)
abstract class WorldIdDataMixin {

    /**
     * Both handlers delegate to one resolver, so construction and get() follow the same lookup
     * order.
     */
    @Redirect(method = "<init>()V",
            at = @At(value = "INVOKE",
                    target = "Ljourneymap/api/services/CommonPlatformService;getServer()Lnet/minecraft/server/MinecraftServer;"))
    private MinecraftServer crcore$safeGetServerInCtor(CommonPlatformService service) {
        return crcore$resolveServer(service);
    }

    @Redirect(method = "get()Ljourneymap/common/nbt/WorldIdData;",
            at = @At(value = "INVOKE",
                    target = "Ljourneymap/api/services/CommonPlatformService;getServer()Lnet/minecraft/server/MinecraftServer;"))
    private static MinecraftServer crcore$safeGetServer(CommonPlatformService service) {
        return crcore$resolveServer(service);
    }

    /**
     * Returns null only after all four stages fail. A null service skips the first stage instead
     * of throwing.
     */
    private static MinecraftServer crcore$resolveServer(CommonPlatformService service) {
        if (service != null) {
            try {
                MinecraftServer resolved = service.getServer();
                // A null from the service is treated like a failure and drops through to the
                // reflective stages.
                if (resolved != null) {
                    return resolved;
                }
            } catch (Throwable ignored) {
            }
        }

        try {
            Class<?> journeymapClass = Class.forName("journeymap.common.Journeymap");
            Object instance = journeymapClass.getMethod("getInstance").invoke(null);
            if (instance != null) {
                Object server = journeymapClass.getMethod("getServer").invoke(instance);
                // The pattern match rejects null and any other type, so the search continues to
                // the NeoForge hook.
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

        try {
            // On a dedicated server this class cannot be loaded, so the exception lands in the
            // catch below and null is returned.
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
