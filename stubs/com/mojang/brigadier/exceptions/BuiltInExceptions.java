// Stand-in for Brigadier's built-in exception types: the reader, number-bound and dispatcher errors.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.LiteralMessage;

public final class BuiltInExceptions {
    private BuiltInExceptions() {
    }

    private static SimpleCommandExceptionType simple(String text) {
        return new SimpleCommandExceptionType(new LiteralMessage(text));
    }

    private static DynamicCommandExceptionType dynamic(String format) {
        return new DynamicCommandExceptionType(a -> new LiteralMessage(String.format(format, a)));
    }

    private static Dynamic2CommandExceptionType bound(String kind, String relation) {
        return new Dynamic2CommandExceptionType((limit, found) ->
                new LiteralMessage(kind + " must not be " + relation + " than " + limit + ", found " + found));
    }

    public static final SimpleCommandExceptionType READER_EXPECTED_INT = simple("Expected integer");
    public static final DynamicCommandExceptionType READER_INVALID_INT = dynamic("Invalid integer '%s'");
    public static final SimpleCommandExceptionType READER_EXPECTED_LONG = simple("Expected long");
    public static final DynamicCommandExceptionType READER_INVALID_LONG = dynamic("Invalid long '%s'");

    public static final Dynamic2CommandExceptionType INTEGER_TOO_LOW = bound("Integer", "less");
    public static final Dynamic2CommandExceptionType INTEGER_TOO_HIGH = bound("Integer", "more");
    public static final Dynamic2CommandExceptionType LONG_TOO_LOW = bound("Long", "less");

    public static final SimpleCommandExceptionType DISPATCHER_UNKNOWN_COMMAND = simple("Unknown command");
    public static final SimpleCommandExceptionType DISPATCHER_UNKNOWN_ARGUMENT = simple("Incorrect argument for command");
    public static final SimpleCommandExceptionType DISPATCHER_EXPECTED_SEPARATOR =
            simple("Expected whitespace to end one argument, but found trailing data");
    /**
     * Only this stub defines this type; its CommandDispatcher throws it when input ends at a node
     * that has no command.
     */
    public static final SimpleCommandExceptionType DISPATCHER_INCOMPLETE = simple("Unknown or incomplete command");
}
