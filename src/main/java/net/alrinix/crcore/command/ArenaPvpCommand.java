/*
 * Registers /arenapvp with no permission requirement; a player source is required, and the command
 * opens ArenaManager's player-versus-player screen for the caller, returning 1 once that call
 * returns.
 */
package net.alrinix.crcore.command;

import com.mojang.brigadier.CommandDispatcher;

import net.alrinix.crcore.arena.ArenaManager;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;

/** /arenapvp: Opens the PvP room list. */
public final class ArenaPvpCommand {
    private ArenaPvpCommand() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("arenapvp").executes(ctx -> {
            ArenaManager.openPlayerVsPlayerGui(ctx.getSource().getPlayerOrException());
            return 1;
        }));
    }
}
