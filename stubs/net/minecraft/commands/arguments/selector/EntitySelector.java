// Stand-in for Minecraft's EntitySelector: a player name, @s (the source) or @a (everyone online), resolved when the command runs.
package net.minecraft.commands.arguments.selector;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.List;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

public class EntitySelector {
    private static final SimpleCommandExceptionType NO_PLAYERS = new SimpleCommandExceptionType(new LiteralMessage("No player was found"));
    private final String token;

    public EntitySelector(String token) {
        this.token = token;
    }

    public List<ServerPlayer> findPlayers(CommandSourceStack source) throws CommandSyntaxException {
        List<ServerPlayer> found;
        if (token.equals("@a")) {
            found = List.copyOf(source.getServer().getPlayerList().getPlayers());
        } else if (token.equals("@s")) {
            found = source.getPlayer() == null ? List.of() : List.of(source.getPlayer());
        } else {
            ServerPlayer player = source.getServer().getPlayerList().getPlayerByName(token);
            found = player == null ? List.of() : List.of(player);
        }
        // Throws on no match here, while Minecraft's findPlayers returns an empty list and leaves
        // that error to EntityArgument.
        if (found.isEmpty()) throw NO_PLAYERS.create();
        return found;
    }
}
