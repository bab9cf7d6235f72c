// Stand-in for Minecraft's EntityArgument: reads one or more players (name, @s or @a).
package net.minecraft.commands.arguments;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.Collection;
import java.util.List;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.selector.EntitySelector;
import net.minecraft.server.level.ServerPlayer;

public class EntityArgument implements ArgumentType<EntitySelector> {
    private static final SimpleCommandExceptionType UNKNOWN_SELECTOR = new SimpleCommandExceptionType(new LiteralMessage("Unknown selector type"));
    private static final SimpleCommandExceptionType TOO_MANY = new SimpleCommandExceptionType(new LiteralMessage("Only one player is allowed, but the provided selector allows more than one"));
    private final boolean single;

    private EntityArgument(boolean single) {
        this.single = single;
    }

    public static EntityArgument players() {
        return new EntityArgument(false);
    }

    public static EntityArgument player() {
        return new EntityArgument(true);
    }

    @Override
    public EntitySelector parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        // Knows only @s and @a and takes no [options], unlike Minecraft, which also takes @p, @r,
        // @e, selector options and UUIDs.
        if (reader.canRead() && reader.peek() == '@') {
            reader.skip();
            String kind = reader.readUnquotedString();
            if (!kind.equals("s") && !kind.equals("a")) {
                reader.setCursor(start);
                throw UNKNOWN_SELECTOR.createWithContext(reader);
            }
            if (single && kind.equals("a")) {
                reader.setCursor(start);
                throw TOO_MANY.createWithContext(reader);
            }
            return new EntitySelector("@" + kind);
        }
        return new EntitySelector(reader.readUnquotedString());
    }

    public static Collection<ServerPlayer> getPlayers(CommandContext<CommandSourceStack> ctx, String name) throws CommandSyntaxException {
        return ctx.getArgument(name, EntitySelector.class).findPlayers(ctx.getSource());
    }

    public static ServerPlayer getPlayer(CommandContext<CommandSourceStack> ctx, String name) throws CommandSyntaxException {
        List<ServerPlayer> players = ctx.getArgument(name, EntitySelector.class).findPlayers(ctx.getSource());
        if (players.size() > 1) throw TOO_MANY.create();
        return players.get(0);
    }
}
