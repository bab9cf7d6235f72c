// Stand-in for Minecraft's Commands: the server's command dispatcher and how a command line is run.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.logging.LogUtils;
import net.minecraft.commands.arguments.blocks.BlockStateParser;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import org.slf4j.Logger;

public class Commands {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final SimpleCommandExceptionType UNKNOWN_DIMENSION = new SimpleCommandExceptionType(new LiteralMessage("Unknown dimension"));
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    /** Registers the vanilla commands the mod runs itself ("execute in <dimension> run <command>") and setblock. */
    public Commands() {
        // Takes only absolute integer coordinates, has no destroy, keep or replace mode and sends
        // no feedback, unlike Minecraft's setblock.
        dispatcher.register(literal("setblock").requires(s -> s.hasPermission(2))
                .then(argument("x", IntegerArgumentType.integer()).then(argument("y", IntegerArgumentType.integer())
                        .then(argument("z", IntegerArgumentType.integer()).then(argument("block", Commands::readId).executes(ctx -> {
                            BlockPos pos = new BlockPos(IntegerArgumentType.getInteger(ctx, "x"), IntegerArgumentType.getInteger(ctx, "y"), IntegerArgumentType.getInteger(ctx, "z"));
                            ctx.getSource().getLevel().setBlock(pos, BlockStateParser.parseForBlock(BuiltInRegistries.BLOCK.asLookup(),
                                    ctx.getArgument("block", String.class), false).blockState(), 3);
                            return 1;
                        }))))));
        dispatcher.register(literal("execute").requires(s -> s.hasPermission(2))
                .then(literal("in").then(argument("dimension", Commands::readId)
                        .then(literal("run").then(argument("command", StringArgumentType.greedyString())
                                .executes(ctx -> {
                                    ResourceLocation id = ResourceLocation.tryParse(StringArgumentType.getString(ctx, "dimension"));
                                    ServerLevel level = id == null ? null
                                            : ctx.getSource().getServer().getLevel(ResourceKey.create(Registries.DIMENSION, id));
                                    if (level == null) throw UNKNOWN_DIMENSION.create();
                                    return dispatcher.execute(StringArgumentType.getString(ctx, "command"), ctx.getSource().withLevel(level));
                                }))))));
    }

    /**
     * Only DEDICATED here; Minecraft also has ALL and INTEGRATED.
     */
    public enum CommandSelection {
        DEDICATED
    }

    /** Reads a namespace:path id up to the next space. */
    private static String readId(StringReader reader) {
        int start = reader.getCursor();
        while (reader.canRead() && reader.peek() != ' ') {
            reader.skip();
        }
        return reader.getString().substring(start, reader.getCursor());
    }

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() {
        return dispatcher;
    }

    /** Runs a command line (a leading "/" is dropped); errors go to the source as failures. */
    public void performPrefixedCommand(CommandSourceStack source, String command) {
        command = command.startsWith("/") ? command.substring(1) : command;
        try {
            dispatcher.execute(command, source);
        } catch (CommandSyntaxException e) {
            // Sends message and context in one line, unlike Minecraft, which sends the raw message
            // and then the context with a clickable <--[HERE] marker.
            source.sendFailure(Component.literal(e.getMessage()));
        } catch (RuntimeException e) {
            LOGGER.error("Command exception: /{}", command, e);
            source.sendFailure(Component.literal("An unexpected error occurred trying to execute that command"));
        }
    }
}
