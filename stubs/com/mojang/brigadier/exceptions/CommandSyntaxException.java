// Stand-in for Brigadier's CommandSyntaxException: a parse or execution error with optional input position.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;

public class CommandSyntaxException extends Exception {
    private static final int CONTEXT_CHARS = 10;

    private final Message message;
    private final String input;
    private final int cursor;

    public CommandSyntaxException(Message message) {
        this(message, null, -1);
    }

    public CommandSyntaxException(Message message, String input, int cursor) {
        super(message.getString());
        this.message = message;
        this.input = input;
        this.cursor = cursor;
    }

    public int getCursor() {
        return cursor;
    }

    @Override
    public String getMessage() {
        String text = message.getString();
        if (input == null || cursor < 0) return text;
        int end = Math.min(cursor, input.length());
        int from = Math.max(0, end - CONTEXT_CHARS);
        return text + " at position " + cursor + ": " + (from > 0 ? "..." : "") + input.substring(from, end) + "<--[HERE]";
    }
}
