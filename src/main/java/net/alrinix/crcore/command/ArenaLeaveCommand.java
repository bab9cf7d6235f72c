/*
 * Registers /arenaleave for any player, with no permission check; it passes the calling player to
 * ArenaManager.handleExitTrigger and returns 1 whenever no exception is thrown.
 */
package net.alrinix.crcore.command;

import com.mojang.brigadier.CommandDispatcher;

import net.alrinix.crcore.arena.ArenaManager;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;

/** /arenaleave: Leaves the arena or stops spectating. */
public final class ArenaLeaveCommand {
    private ArenaLeaveCommand() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("arenaleave").executes(ctx -> {
            ArenaManager.handleExitTrigger(ctx.getSource().getPlayerOrException());
            return 1;
        }));
    }
}
