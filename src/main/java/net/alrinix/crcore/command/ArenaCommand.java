/*
 * Registers the /arena tree for permission level 2 and hands each subcommand to ArenaManager:
 * debug sends a report, regenerate resolves a typed arena type name before rebuilding that type,
 * and spawntrainer places a trainer at the calling player's block position. Each subcommand
 * returns the manager's result, or a 1/0 flag, as the command result.
 */
package net.alrinix.crcore.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.Arrays;
import java.util.Locale;

import net.alrinix.crcore.arena.ArenaManager;
import net.alrinix.crcore.arena.ArenaType;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/** Operator tools: /arena debug, /arena regenerate <type>, /arena spawntrainer <trainerId>. */
public final class ArenaCommand {
    private ArenaCommand() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("arena")
                .requires(s -> s.hasPermission(2))
                .then(Commands.literal("debug").executes(ctx -> ArenaManager.sendDebugReport(ctx.getSource())))
                .then(Commands.literal("regenerate")
                        .then(Commands.argument("type", StringArgumentType.word())
                                .suggests((ctx, builder) -> SharedSuggestionProvider.suggest(
                                        Arrays.stream(ArenaType.values()).map(t -> t.name().toLowerCase(Locale.ROOT)).toList(), builder))
                                .executes(ctx -> {
                                    // The argument is a single word; suggestions offer lower-case
                                    // enum names, but the match below ignores case, so typing a
                                    // name in any case finds the same constant.
                                    String raw = StringArgumentType.getString(ctx, "type");
                                    ArenaType type = Arrays.stream(ArenaType.values())
                                            .filter(t -> t.name().equalsIgnoreCase(raw)).findFirst().orElse(null);
                                    // No enum name matched, so the command replies with a failure
                                    // and returns 0 without touching any arena.
                                    if (type == null) {
                                        ctx.getSource().sendFailure(Component.literal("[CRCore] Unknown arena type " + raw));
                                        return 0;
                                    }
                                    return ArenaManager.regenerateArenaType(ctx.getSource(), type);
                                })))
                .then(Commands.literal("spawntrainer")
                        .then(Commands.argument("trainerId", StringArgumentType.word())
                                .executes(ctx -> {
                                    // Needs a player source; from the console or another source
                                    // without a player this throws, and Brigadier reports it as a
                                    // command error.
                                    ServerPlayer player = ctx.getSource().getPlayerOrException();
                                    // The trainer appears at the player's current block position,
                                    // and the boolean outcome becomes 1 or 0.
                                    return ArenaManager.debugSpawnTrainer(player, StringArgumentType.getString(ctx, "trainerId"),
                                            player.blockPosition()) ? 1 : 0;
                                }))));
    }
}
