// Stand-in for Brigadier's CommandDispatcher: holds the command tree, parses and runs input.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.BuiltInExceptions;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    /** Deepest error seen while walking; a specific error beats a generic one at the same cursor. */
    private static final class Failure {
        CommandSyntaxException error;
        boolean generic;

        void note(CommandSyntaxException e, boolean isGeneric) {
            if (error == null || e.getCursor() > error.getCursor()
                    || (e.getCursor() == error.getCursor() && generic && !isGeneric)) {
                error = e;
                generic = isGeneric;
            }
        }

        void note(SimpleCommandExceptionType type, StringReader reader, int cursor) {
            StringReader at = new StringReader(reader.getString());
            at.setCursor(cursor);
            note(type.createWithContext(at), true);
        }
    }

    /**
     * Returns nothing in this stub, whereas Brigadier's register returns the built literal node.
     */
    public void register(LiteralArgumentBuilder<S> command) {
        root.addChild(command.build());
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> args = new LinkedHashMap<>();
        Failure failure = new Failure();
        CommandNode<S> end = walk(root, new StringReader(input), source, args, failure);
        if (end == null) throw failure.error;
        return end.getCommand().run(new CommandContext<>(source, args));
    }

    /** Depth-first match of the rest of the reader below node; returns the final node or null. */
    private CommandNode<S> walk(CommandNode<S> node, StringReader reader, S source, Map<String, Object> args,
                                Failure failure) {
        int start = reader.getCursor();
        if (!reader.canRead()) {
            if (node.getCommand() != null) return node;
            // Brigadier has no incomplete error; when input ends at a node with no command, its
            // dispatcher throws the unknown-command error instead.
            failure.note(BuiltInExceptions.DISPATCHER_INCOMPLETE, reader, start);
            return null;
        }
        List<CommandNode<S>> ordered = new ArrayList<>();
        for (CommandNode<S> child : node.getChildren()) if (child instanceof LiteralCommandNode) ordered.add(child);
        for (CommandNode<S> child : node.getChildren()) if (!(child instanceof LiteralCommandNode)) ordered.add(child);
        // This stub tries every usable literal and then every argument, even after a literal whose
        // name matched has failed deeper down; Brigadier tries only the literal equal to the next
        // word, or the arguments when no literal is.
        for (CommandNode<S> child : ordered) {
            if (!child.canUse(source)) continue;
            reader.setCursor(start);
            String argName = child instanceof ArgumentCommandNode ? child.getName() : null;
            try {
                if (child instanceof ArgumentCommandNode<S, ?> arg) {
                    args.put(arg.getName(), arg.getType().parse(reader));
                } else {
                    int wordEnd = reader.getString().indexOf(' ', start);
                    if (wordEnd < 0) wordEnd = reader.getString().length();
                    if (!reader.getString().substring(start, wordEnd).equals(child.getName())) continue;
                    reader.setCursor(wordEnd);
                }
                if (reader.canRead()) {
                    if (reader.peek() != ' ') throw BuiltInExceptions.DISPATCHER_EXPECTED_SEPARATOR.createWithContext(reader);
                    reader.skip();
                    if (!reader.canRead()) {
                        failure.note(BuiltInExceptions.DISPATCHER_UNKNOWN_ARGUMENT, reader, reader.getCursor());
                        if (argName != null) args.remove(argName);
                        continue;
                    }
                }
            } catch (CommandSyntaxException e) {
                failure.note(e, false);
                if (argName != null) args.remove(argName);
                continue;
            }
            CommandNode<S> end = walk(child, reader, source, args, failure);
            if (end != null) return end;
            if (argName != null) args.remove(argName);
        }
        failure.note(node == root ? BuiltInExceptions.DISPATCHER_UNKNOWN_COMMAND
                : BuiltInExceptions.DISPATCHER_UNKNOWN_ARGUMENT, reader, start);
        return null;
    }
}
