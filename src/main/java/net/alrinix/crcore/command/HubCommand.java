/*
 * Registers /hub for any player, sending the caller through RealmsWorldManager.teleportHubSafely
 * with the arguments 0.0 and true, and turning its boolean result into 1 or 0.
 */
package net.alrinix.crcore.command;

import com.mojang.brigadier.CommandDispatcher;

import net.alrinix.crcore.realmsworld.RealmsWorldManager;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;

/** /hub: back to the realms world's spawn. */
public final class HubCommand {
    private HubCommand() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("hub").executes(ctx ->
                RealmsWorldManager.teleportHubSafely(ctx.getSource().getPlayerOrException(), 0.0D, true) ? 1 : 0));
    }
}
