// Stand-in for Brigadier's ArgumentCommandNode: a tree node parsing a typed, named argument.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.ArgumentType;

import java.util.function.Predicate;

public class ArgumentCommandNode<S, T> extends CommandNode<S> {
    private final ArgumentType<T> type;

    public ArgumentCommandNode(String name, ArgumentType<T> type, Command<S> command, Predicate<S> requirement) {
        super(name, command, requirement);
        this.type = type;
    }

    public ArgumentType<T> getType() {
        return type;
    }
}
