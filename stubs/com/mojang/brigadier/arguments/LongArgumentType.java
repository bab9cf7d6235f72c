// Stand-in for Brigadier's LongArgumentType: a long with optional inclusive bounds.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.BuiltInExceptions;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class LongArgumentType implements ArgumentType<Long> {
    private final long min;
    private final long max;

    private LongArgumentType(long min, long max) {
        this.min = min;
        this.max = max;
    }

    public static LongArgumentType longArg() {
        return longArg(Long.MIN_VALUE);
    }

    public static LongArgumentType longArg(long min) {
        return longArg(min, Long.MAX_VALUE);
    }

    public static LongArgumentType longArg(long min, long max) {
        return new LongArgumentType(min, max);
    }

    public static long getLong(CommandContext<?> ctx, String name) {
        return ctx.getArgument(name, Long.class);
    }

    @Override
    public Long parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        long value = reader.readLong();
        if (value < min || value > max) {
            reader.setCursor(start);
            throw (value < min ? BuiltInExceptions.LONG_TOO_LOW : BuiltInExceptions.LONG_TOO_HIGH)
                    .createWithContext(reader, value < min ? min : max, value);
        }
        return value;
    }
}
