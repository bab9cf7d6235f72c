/*
 * Changes what happens when a server player stands inside a CobbleSafari teleporter block. In the
 * realms world the player is handed to the teleporter tick handler, which is found by reflection
 * once and cached. The original entityInside is skipped only if that call succeeds. In the
 * overworld, while the realms world toggle is enabled, the teleporter is blocked. The player gets
 * a translated notice at most once per cooldown window, tracked per UUID in a shared map.
 * Client-side calls, non-players and other dimensions fall through to the original code.
 */
package net.alrinix.crcore.neoforge.mixin.compat.cobblesafari;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.alrinix.crcore.realmsworld.RealmsWorldManager;
import net.alrinix.crcore.realmsworld.RealmsWorldToggle;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "maxigregrze.cobblesafari.block.teleporter.SafariTeleporterBlock")
public abstract class SafariTeleporterBlockMixin {
    @Unique
    private static final long CRCORE$MESSAGE_COOLDOWN_TICKS = 100L;

    @Unique
    private static volatile Method CRCORE$UPDATE_PLAYER_ON_TELEPORTER;

    @Unique
    private static volatile boolean CRCORE$LOOKED_UP_HANDLER;

    @Unique
    private static final Map<UUID, Long> CRCORE$OVERWORLD_MESSAGE_COOLDOWN = new ConcurrentHashMap<>();

    @Inject(
            method = "entityInside(Lnet/minecraft/world/level/block/state/BlockState;Lnet/minecraft/world/level/Level;Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/entity/Entity;)V",
            at = @At("HEAD"),
            cancellable = true
    )
    private void crcore$handleRealmsWorldTeleporter(BlockState state, Level level, BlockPos pos, Entity entity, CallbackInfo ci) {
        // Only the server side with a real ServerPlayer gets special handling; everything else
        // runs the original method.
        if (level.isClientSide() || !(entity instanceof ServerPlayer player)) {
            return;
        }

        if (crcore$isRealmsWorld(level)) {
            // If the handler is missing or the reflective call fails, the original entityInside
            // still runs as a fallback.
            if (crcore$updatePlayerOnTeleporter(player)) {
                ci.cancel();
            }
            return;
        }

        // Outside the realms world, teleporters are blocked only in the overworld and only while
        // the toggle reports enabled.
        if (!RealmsWorldToggle.isEnabled() || level.dimension() != Level.OVERWORLD) {
            return;
        }

        crcore$sendOverworldBlockedMessage(player, level.getGameTime());
        // The teleport is cancelled even when the cooldown suppresses the notice.
        ci.cancel();
    }

    @Unique
    private static boolean crcore$updatePlayerOnTeleporter(ServerPlayer player) {
        Method method = crcore$resolveUpdatePlayerMethod();
        if (method == null) {
            return false;
        }

        try {
            // Called with a null receiver, that is as a static method; a
            // ReflectiveOperationException such as a wrapped exception from the handler reports
            // failure.
            method.invoke(null, player);
            return true;
        } catch (ReflectiveOperationException ignored) {
            return false;
        }
    }

    @Unique
    private static Method crcore$resolveUpdatePlayerMethod() {
        // The handler is looked up once; a missing handler is cached as null.
        if (CRCORE$LOOKED_UP_HANDLER) {
            return CRCORE$UPDATE_PLAYER_ON_TELEPORTER;
        }

        // The second check inside the lock stops two threads that both missed the fast path from
        // resolving the handler twice.
        synchronized (SafariTeleporterBlockMixin.class) {
            if (CRCORE$LOOKED_UP_HANDLER) {
                return CRCORE$UPDATE_PLAYER_ON_TELEPORTER;
            }

            try {
                Class<?> handlerClass = Class.forName("maxigregrze.cobblesafari.teleporter.TeleporterTickHandler");
                Method method = handlerClass.getMethod("updatePlayerOnTeleporter", ServerPlayer.class);
                CRCORE$UPDATE_PLAYER_ON_TELEPORTER = method;
            } catch (ReflectiveOperationException ignored) {
                // The flag is still set below, so a failed lookup is never retried and every later
                // realms-world touch falls back to the original entityInside.
                CRCORE$UPDATE_PLAYER_ON_TELEPORTER = null;
            }

            CRCORE$LOOKED_UP_HANDLER = true;
            return CRCORE$UPDATE_PLAYER_ON_TELEPORTER;
        }
    }

    @Unique
    private static boolean crcore$isRealmsWorld(Level level) {
        if (level == null) {
            return false;
        }
        if (level.dimension().equals(RealmsWorldManager.REALMS_WORLD_KEY)) {
            return true;
        }

        // Any dimension whose path is realms_world counts, whatever its namespace.
        ResourceLocation dimId = level.dimension().location();
        return "realms_world".equals(dimId.getPath());
    }

    @Unique
    private static void crcore$sendOverworldBlockedMessage(ServerPlayer player, long gameTime) {
        UUID playerId = player.getUUID();
        Long lastTick = CRCORE$OVERWORLD_MESSAGE_COOLDOWN.get(playerId);
        // No entry means the player has never been told; otherwise the gap must exceed the
        // cooldown.
        if (lastTick != null && gameTime - lastTick <= CRCORE$MESSAGE_COOLDOWN_TICKS) {
            return;
        }

        player.sendSystemMessage(Component.translatable("message.cobblemonrealms.cobblesafari.overworld_blocked"));
        // The tick is recorded only when a notice is actually sent. Standing in the block
        // therefore keeps the window anchored to the last message, not sliding forward each tick.
        CRCORE$OVERWORLD_MESSAGE_COOLDOWN.put(playerId, gameTime);
    }
}
