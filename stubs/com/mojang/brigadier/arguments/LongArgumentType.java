// Stand-in for Brigadier's LongArgumentType: a long with an inclusive lower bound.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.BuiltInExceptions;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/**
 * Only a lower bound here; Brigadier's type also offers an upper bound and a no-argument
 * longArg().
 */
public class LongArgumentType implements ArgumentType<Long> {
    private final long min;

    private LongArgumentType(long min) {
        this.min = min;
    }

    public static LongArgumentType longArg(long min) {
        return new LongArgumentType(min);
    }

    public static long getLong(CommandContext<?> ctx, String name) {
        return ctx.getArgument(name, Long.class);
    }

    @Override
    public Long parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        long value = reader.readLong();
        if (value < min) {
            reader.setCursor(start);
            throw BuiltInExceptions.LONG_TOO_LOW.createWithContext(reader, min, value);
        }
        return value;
    }
}
