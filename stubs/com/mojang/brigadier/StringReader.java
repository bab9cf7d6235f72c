// Stand-in for Brigadier's StringReader: a cursor over a command string with typed read helpers.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.BuiltInExceptions;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.function.Function;

public class StringReader implements ImmutableStringReader {
    private final String string;
    private int cursor;

    public StringReader(String string) {
        this.string = string;
    }

    @Override
    public String getString() {
        return string;
    }

    @Override
    public int getCursor() {
        return cursor;
    }

    public void setCursor(int cursor) {
        this.cursor = cursor;
    }

    @Override
    public boolean canRead(int length) {
        return cursor + length <= string.length();
    }

    @Override
    public boolean canRead() {
        return canRead(1);
    }

    @Override
    public char peek() {
        return string.charAt(cursor);
    }

    public char read() {
        return string.charAt(cursor++);
    }

    public void skip() {
        cursor++;
    }

    public void skipWhitespace() {
        while (canRead() && Character.isWhitespace(peek())) cursor++;
    }

    @Override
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

    public String readString() throws CommandSyntaxException {
        if (!canRead()) return "";
        char quote = peek();
        if (quote != '"' && quote != '\'') return readUnquotedString();
        skip();
        StringBuilder out = new StringBuilder();
        while (canRead()) {
            char c = read();
            if (c == quote) return out.toString();
            if (c == '\\') {
                if (!canRead()) break;
                char escaped = read();
                if (escaped != quote && escaped != '\\') {
                    cursor--;
                    throw BuiltInExceptions.READER_INVALID_ESCAPE.createWithContext(this, String.valueOf(escaped));
                }
                out.append(escaped);
            } else {
                out.append(c);
            }
        }
        throw BuiltInExceptions.READER_EXPECTED_END_OF_QUOTE.createWithContext(this);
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
