/*
 * Redirects the getServer() call in DimensionHelper.getServerDimNameList() through a layered
 * search, so that the dimension list can still find a server when the platform service is null or
 * returns null. The search checks the service first, then Journeymap's singleton, then NeoForge's
 * current-server hook, and last the integrated server of the singleplayer client. Each stage wraps
 * its work in a Throwable catch, so a failing or absent source only hands control to the next
 * stage, and null comes back only after all four stages find nothing.
 */
package net.alrinix.crcore.neoforge.mixin.journeymapfix;

import journeymap.api.services.CommonPlatformService;

import net.minecraft.server.MinecraftServer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Pseudo
@Mixin(targets = "journeymap/common/helper/DimensionHelper", remap = false)
abstract class DimensionHelperMixin {

    @Redirect(method = "getServerDimNameList()Ljava/util/List;",
            at = @At(value = "INVOKE",
                    target = "Ljourneymap/api/services/CommonPlatformService;getServer()Lnet/minecraft/server/MinecraftServer;"))
    private static MinecraftServer crcore$safeGetServerDimNameList(CommonPlatformService service) {
        // A null service skips straight to the reflective stages instead of throwing.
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
            // The instanceof test filters out a null server as well as any object of another type.
            if (server instanceof MinecraftServer minecraftServer) {
                return minecraftServer;
            }
        } catch (Throwable ignored) {
        }

        try {
            Class<?> minecraftClass = Class.forName("net.minecraft.client.Minecraft");
            Object minecraft = minecraftClass.getMethod("getInstance").invoke(null);
            if (minecraft == null) {
                return null;
            }

            Object server = minecraftClass.getMethod("getSingleplayerServer").invoke(minecraft);
            // A client with no integrated server running, for example while connected to a remote
            // server, gives null here.
            if (!(server instanceof MinecraftServer minecraftServer)) {
                return null;
            }
            return minecraftServer;
        } catch (Throwable ignored) {
            return null;
        }
    }
}
