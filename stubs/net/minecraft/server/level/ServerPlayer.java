// Stand-in for Minecraft's ServerPlayer: a player on the server; what it is sent is kept (and printed by the start).
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import java.util.List;
import java.util.OptionalInt;
import java.util.concurrent.CopyOnWriteArrayList;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.GameType;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;

public class ServerPlayer extends Player implements CommandSource {
    private final MinecraftServer server;
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode();
    public final ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl(this);
    /** The open menu, or null (the player's own inventory). */
    public AbstractContainerMenu containerMenu;
    private int containerCounter;
    private final List<Component> receivedMessages = new CopyOnWriteArrayList<>();

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.server = server;
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public void sendSystemMessage(Component message) {
        // Only records and prints the message; the game sends it to the player's client in a
        // packet.
        receivedMessages.add(message);
        StringBuilder clicks = new StringBuilder();
        appendClicks(message, clicks);
        server.print("[to " + getGameProfile().getName() + "] " + message.getString() + clicks);
    }

    private static void appendClicks(Component part, StringBuilder out) {
        if (part.getStyle().getClickEvent() != null) out.append("  {click: ").append(part.getStyle().getClickEvent().value()).append('}');
        part.getSiblings().forEach(sibling -> appendClicks(sibling, out));
    }

    /** What this player has been sent, oldest first (a stand-in record of the chat). */
    public List<Component> receivedMessages() {
        return receivedMessages;
    }

    @Override
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, position(), serverLevel(), server.getProfilePermissions(getGameProfile()),
                getGameProfile().getName(), server, this);
    }

    /** Opens the provider's menu (closing any open one) as the player's open menu, and on this process's client its screen (a dedicated server registers none). */
    public OptionalInt openMenu(MenuProvider provider) {
        closeContainer();
        // The id counts up without end, where the game cycles it through 1 to 100 and gives an
        // empty result when the provider makes no menu.
        containerMenu = provider.createMenu(++containerCounter, getInventory(), this);
        server.print("[to " + getGameProfile().getName() + "] opened menu " + provider.getDisplayName().getString());
        // Sets the screen directly on this process's client, where the game sends the client an
        // open-screen packet.
        if (this == PacketDistributor.localPlayer) {
            Minecraft.getInstance().setScreen(MenuScreens.create(containerMenu, getInventory(), provider.getDisplayName()));
        }
        return OptionalInt.of(containerMenu.containerId);
    }

    public void closeContainer() {
        if (containerMenu != null) {
            AbstractContainerMenu closing = containerMenu;
            containerMenu = null;
            closing.removed(this);
        }
    }

    public boolean setGameMode(GameType gameType) {
        return gameMode.changeGameModeForPlayer(gameType);
    }

    public boolean isCreative() {
        return gameMode.getGameModeForPlayer() == GameType.CREATIVE;
    }

    public boolean hasPermissions(int level) {
        return server.getProfilePermissions(getGameProfile()) >= level;
    }

    /** Moves the player, into another level if need be (posting the dimension change as the game does). */
    public void teleportTo(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        ServerLevel from = serverLevel();
        setPos(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
        if (from != level) {
            from.removeEntity(this);
            level.addFreshEntity(this);
            NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this, from.dimension(), level.dimension()));
        }
    }
}
