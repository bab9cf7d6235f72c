// Stand-in for Minecraft's CommandSourceStack: who runs a command, where, with which permission.
package net.minecraft.commands;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.function.Supplier;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.ChatType;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.OutgoingChatMessage;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class CommandSourceStack {
    private static final SimpleCommandExceptionType NOT_PLAYER =
            new SimpleCommandExceptionType(new LiteralMessage("A player is required to run this command here"));
    private final CommandSource source;
    private final Vec3 position;
    private final ServerLevel level;
    private final int permissionLevel;
    private final String textName;
    private final MinecraftServer server;
    private final Entity entity;
    private final boolean silent;

    public CommandSourceStack(CommandSource source, Vec3 position, ServerLevel level, int permissionLevel,
                              String textName, MinecraftServer server, Entity entity) {
        this(source, position, level, permissionLevel, textName, server, entity, false);
    }

    private CommandSourceStack(CommandSource source, Vec3 position, ServerLevel level, int permissionLevel,
                               String textName, MinecraftServer server, Entity entity, boolean silent) {
        this.source = source;
        this.position = position;
        this.level = level;
        this.permissionLevel = permissionLevel;
        this.textName = textName;
        this.server = server;
        this.entity = entity;
        this.silent = silent;
    }

    public CommandSourceStack withSuppressedOutput() {
        return new CommandSourceStack(source, position, level, permissionLevel, textName, server, entity, true);
    }

    public CommandSourceStack withPermission(int level) {
        return new CommandSourceStack(source, position, this.level, level, textName, server, entity, silent);
    }

    /** The same source, placed in another level (as "execute in" does). */
    public CommandSourceStack withLevel(ServerLevel level) {
        // Keeps the position as it is, unlike Minecraft, which scales x and z by the two
        // dimensions' coordinate scale.
        return new CommandSourceStack(source, position, level, permissionLevel, textName, server, entity, silent);
    }

    public boolean hasPermission(int level) {
        return permissionLevel >= level;
    }

    public Entity getEntity() {
        return entity;
    }

    public ServerPlayer getPlayer() {
        return entity instanceof ServerPlayer player ? player : null;
    }


    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer player) return player;
        throw NOT_PLAYER.create();
    }

    public MinecraftServer getServer() {
        return server;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public Vec3 getPosition() {
        return position;
    }

    public void sendSystemMessage(Component message) {
        if (!silent) source.sendSystemMessage(message);
    }

    /** Tells the source; with broadcastToOps the other operators online and the console see it too. */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToOps) {
        if (silent) return;
        Component text = message.get();
        source.sendSystemMessage(text);
        // Checks no game rules, unlike Minecraft, where sendCommandFeedback and logAdminCommands
        // decide whether operators and the console are told.
        if (broadcastToOps && source != CommandSource.NULL) {
            // Uses the text name, where Minecraft puts the source's display name into its admin
            // chat translation.
            Component notice = Component.literal("[" + textName + ": " + text.getString() + "]")
                    .withStyle(ChatFormatting.GRAY).withStyle(ChatFormatting.ITALIC);
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                if (player != source && server.getPlayerList().isOp(player.getGameProfile())) player.sendSystemMessage(notice);
            }
            if (source != server) server.sendSystemMessage(notice);
        }
    }

    public void sendFailure(Component message) {
        if (!silent) {
            source.sendSystemMessage(Component.empty().append(message).withStyle(ChatFormatting.RED));
        }
    }

    /** A chat line from the bound sender; the source reads it as its chat type shows it. */
    public void sendChatMessage(OutgoingChatMessage message, boolean shouldFilter, ChatType.Bound boundType) {
        // Ignores silent, unlike Minecraft, where suppressed output drops chat too; a player
        // source also gets a system line here, not a chat message.
        source.sendSystemMessage(boundType.decorate(message.content()));
    }
}
