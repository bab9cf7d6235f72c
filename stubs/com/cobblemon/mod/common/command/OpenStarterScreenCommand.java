// Stand-in for Cobblemon's /openstarterscreen <player>: records (and prints) that the starter choice was opened.
package com.cobblemon.mod.common.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public final class OpenStarterScreenCommand {
    private static final List<String> OPENED = new CopyOnWriteArrayList<>();

    private OpenStarterScreenCommand() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("openstarterscreen").requires(source -> source.hasPermission(2))
                .then(Commands.argument("player", StringArgumentType.word()).executes(ctx -> {
                    String name = StringArgumentType.getString(ctx, "player");
                    ServerPlayer player = ctx.getSource().getServer().getPlayerList().getPlayerByName(name);
                    if (player == null) {
                        ctx.getSource().sendFailure(Component.literal("No player named " + name));
                        return 0;
                    }
                    // Nothing is shown to the player: the stub only records the name and prints a
                    // line, where Cobblemon opens the starter choice screen.
                    OPENED.add(player.getGameProfile().getName());
                    ctx.getSource().getServer().print("[Cobblemon] starter screen opened for " + name);
                    return 1;
                })));
    }

    /** The names of the players the starter screen was opened for, oldest first. */
    public static List<String> opened() {
        return OPENED;
    }
}
