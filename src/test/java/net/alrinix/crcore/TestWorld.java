package net.alrinix.crcore;

import com.mojang.authlib.GameProfile;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** A stand-in server in a temporary folder, with players and command lines run as the game runs them. */
public final class TestWorld {
    public final MinecraftServer server;
    private final Path folder;

    /** Player ids depend on the folder too, so state the game keeps per player does not leak between tests. */
    public TestWorld(Path folder) {
        this.server = new MinecraftServer(folder);
        this.folder = folder;
    }

    public ServerPlayer join(String name) {
        // The id is a name-based UUID of folder plus name. A second join("Alice") in the same
        // world gets the same id, while another test's folder gives Alice a different one.
        ServerPlayer player = new ServerPlayer(server, server.overworld(),
                new GameProfile(UUID.nameUUIDFromBytes((folder + name).getBytes(StandardCharsets.UTF_8)), name));
        server.getPlayerList().placeNewPlayer(player);
        return player;
    }

    /**
     * The leading slash is optional here: "/pay" and "pay" run the same command.
     */
    public void run(ServerPlayer player, String command) {
        server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), command);
    }

    /**
     * Runs as the server's own source, so commands behave as if typed at the console.
     */
    public void console(String command) {
        server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), command);
    }

    /**
     * There are 20 ticks per second, so tick(1200) covers sixty seconds of game time.
     */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.tickServer();
        }
    }

    public static List<String> texts(ServerPlayer player) {
        return player.receivedMessages().stream().map(Component::getString).toList();
    }

    /**
     * Gives "" when nothing was received, so assertions compare instead of throwing.
     */
    public static String lastText(ServerPlayer player) {
        List<String> texts = texts(player);
        return texts.isEmpty() ? "" : texts.get(texts.size() - 1);
    }
}
