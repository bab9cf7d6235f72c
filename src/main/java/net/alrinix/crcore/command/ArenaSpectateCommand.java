/*
 * Registers /arenaspectate, open to everyone, which requires a player source and asks ArenaManager
 * to open the spectate screen for that player; the result is 1 whenever no exception is thrown.
 */
package net.alrinix.crcore.command;

import com.mojang.brigadier.CommandDispatcher;

import net.alrinix.crcore.arena.ArenaManager;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;

/** /arenaspectate: Opens the list of arenas to watch. */
public final class ArenaSpectateCommand {
    private ArenaSpectateCommand() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("arenaspectate").executes(ctx -> {
            ArenaManager.openSpectateGui(ctx.getSource().getPlayerOrException());
            return 1;
        }));
    }
}
