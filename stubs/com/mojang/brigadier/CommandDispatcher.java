// Stand-in for Brigadier's CommandDispatcher: holds the command tree, parses and runs input, offers completions.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.BuiltInExceptions;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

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

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return (LiteralCommandNode<S>) root.getChild(node.getName());
    }

    public RootCommandNode<S> getRoot() {
        return root;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> args = new LinkedHashMap<>();
        Failure failure = new Failure();
        CommandNode<S> end = walk(root, new StringReader(input), source, args, true, failure);
        if (end == null) throw failure.error;
        return end.getCommand().run(new CommandContext<>(source, input, args));
    }

    /** Depth-first match of the rest of the reader below node; returns the final node or null. */
    private CommandNode<S> walk(CommandNode<S> node, StringReader reader, S source, Map<String, Object> args,
                                boolean needCommand, Failure failure) {
        int start = reader.getCursor();
        if (!reader.canRead()) {
            if (!needCommand || node.getCommand() != null) return node;
            failure.note(BuiltInExceptions.DISPATCHER_INCOMPLETE, reader, start);
            return null;
        }
        List<CommandNode<S>> ordered = new ArrayList<>();
        for (CommandNode<S> child : node.getChildren()) if (child instanceof LiteralCommandNode) ordered.add(child);
        for (CommandNode<S> child : node.getChildren()) if (!(child instanceof LiteralCommandNode)) ordered.add(child);
        for (CommandNode<S> child : ordered) {
            if (!child.canUse(source)) continue;
            reader.setCursor(start);
            String argName = child instanceof ArgumentCommandNode ? child.getName() : null;
            try {
                if (child instanceof ArgumentCommandNode<S, ?> arg) {
                    args.put(arg.getName(), arg.getType().parse(reader, source));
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
            CommandNode<S> end = walk(child, reader, source, args, needCommand, failure);
            if (end != null) return end;
            if (argName != null) args.remove(argName);
        }
        failure.note(node == root ? BuiltInExceptions.DISPATCHER_UNKNOWN_COMMAND
                : BuiltInExceptions.DISPATCHER_UNKNOWN_ARGUMENT, reader, start);
        return null;
    }

    /** Completes the last space-separated word; arguments containing spaces are not handled. */
    public CompletableFuture<Suggestions> getCompletionSuggestions(String input, S source) {
        int start = input.lastIndexOf(' ') + 1;
        Map<String, Object> args = new LinkedHashMap<>();
        CommandNode<S> node = start == 0 ? root
                : walk(root, new StringReader(input.substring(0, start - 1)), source, args, false, new Failure());
        if (node == null) return Suggestions.empty();
        CommandContext<S> context = new CommandContext<>(source, input, args);
        SuggestionsBuilder out = new SuggestionsBuilder(input, start);
        for (CommandNode<S> child : node.getChildren()) {
            if (!child.canUse(source)) continue;
            if (child instanceof LiteralCommandNode<S> literal) {
                if (literal.getLiteral().toLowerCase(Locale.ROOT).startsWith(out.getRemainingLowerCase())) {
                    out.suggest(literal.getLiteral());
                }
            } else if (child instanceof ArgumentCommandNode<S, ?> arg && arg.getCustomSuggestions() != null) {
                try {
                    arg.getCustomSuggestions().getSuggestions(context, new SuggestionsBuilder(input, start))
                            .join().getList().forEach(s -> out.suggest(s.getText()));
                } catch (CommandSyntaxException | RuntimeException ignored) {
                    // a failing provider just contributes nothing
                }
            }
        }
        return out.buildFuture();
    }
}
