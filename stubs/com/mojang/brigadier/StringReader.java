// Stand-in for Brigadier's StringReader: a cursor over a command string with typed read helpers.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.BuiltInExceptions;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.function.Function;

public class StringReader {
    private final String string;
    private int cursor;

    public StringReader(String string) {
        this.string = string;
    }

    public String getString() {
        return string;
    }

    public int getCursor() {
        return cursor;
    }

    public void setCursor(int cursor) {
        this.cursor = cursor;
    }

    public boolean canRead() {
        return cursor < string.length();
    }

    public char peek() {
        return string.charAt(cursor);
    }

    public void skip() {
        cursor++;
    }

    public String getRemaining() {
        return string.substring(cursor);
    }

    public static boolean isAllowedInUnquotedString(char c) {
        return (c >= '0' && c <= '9') || (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z')
                || c == '_' || c == '-' || c == '.' || c == '+';
    }

    public String readUnquotedString() {
        int start = cursor;
        while (canRead() && isAllowedInUnquotedString(peek())) cursor++;
        return string.substring(start, cursor);
    }

    private <N> N readNumber(Function<String, N> parser, SimpleCommandExceptionType expected,
                             DynamicCommandExceptionType invalid) throws CommandSyntaxException {
        int start = cursor;
        while (canRead() && (Character.isDigit(peek()) || peek() == '-' || peek() == '.')) cursor++;
        String text = string.substring(start, cursor);
        if (text.isEmpty()) throw expected.createWithContext(this);
        try {
            return parser.apply(text);
        } catch (NumberFormatException e) {
            cursor = start;
            throw invalid.createWithContext(this, text);
        }
    }

    public int readInt() throws CommandSyntaxException {
        return readNumber(Integer::parseInt, BuiltInExceptions.READER_EXPECTED_INT, BuiltInExceptions.READER_INVALID_INT);
    }

    public long readLong() throws CommandSyntaxException {
        return readNumber(Long::parseLong, BuiltInExceptions.READER_EXPECTED_LONG, BuiltInExceptions.READER_INVALID_LONG);
    }
}
