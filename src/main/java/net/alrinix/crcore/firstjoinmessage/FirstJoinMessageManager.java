/*
 * Greets joining players with messages read from a config file, and tells first-time players apart
 * by a set of UUIDs saved per world. init loads the messages from the config folder. initWorld
 * points the seen-player file at the current world and reloads the set. onPlayerLogin adds the
 * player to the set and writes it back. It then sends the first-join lines and the broadcast, or
 * else the returning-player lines. The set is only saved once initWorld has run.
 */
package net.alrinix.crcore.firstjoinmessage;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mojang.logging.LogUtils;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.alrinix.crcore.config.CRCoreServerConfig;
import net.alrinix.crcore.config.CRCoreServerConfigManager;
import net.alrinix.crcore.starterkit.StarterKitJsonComments;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.LevelResource;

import org.slf4j.Logger;

/**
 * Join messages from config/crcore/first_join_message.jsonc. Which players this world has already
 * seen is kept in the world folder, so a new world greets everyone as new.
 */
public final class FirstJoinMessageManager {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Gson GSON = new Gson();
    private static final String DEFAULT = """
{
  // CRCore join messages. {player} is replaced with the player's name.
  // Sent to a player joining this world for the first time (first_join_message_enabled).
  "first_join": [
    "Welcome to Cobblemon Realms, {player}!",
    "Talk to Professor Oak to choose your first Pokemon."
  ],
  // Sent on every later join (join_message_enabled).
  "join": ["Welcome back, {player}!"],
  // Sent to everyone else when a player joins for the first time (server_broadcast_message_enabled, dedicated servers only).
  "broadcast": "{player} joined Cobblemon Realms for the first time!"
}
""";

    /**
     * The component names are the config keys. send treats a null line list as empty, and a null
     * broadcast is not sent.
     */
    private record Messages(List<String> first_join, List<String> join, String broadcast) {
    }

    /**
     * Starts with no lines and no broadcast, so joins are silent until init parses a file. A
     * failed or null parse keeps the previous value.
     */
    private static volatile Messages messages = new Messages(List.of(), List.of(), null);
    private static final Set<UUID> SEEN = ConcurrentHashMap.newKeySet();
    private static Path seenFile;

    private FirstJoinMessageManager() {
    }

    public static void init(Path configDir) {
        Path file = configDir.resolve("crcore").resolve("first_join_message.jsonc");
        try {
            Messages parsed = StarterKitJsonComments.readConfig(file, DEFAULT, Messages.class);
            if (parsed != null) {
                messages = parsed;
            }
        } catch (Exception e) {
            LOGGER.error("[CRCore][JoinMessage] Failed to read {}", file, e);
        }
    }

    public static void initWorld(MinecraftServer server) {
        seenFile = server.getWorldPath(LevelResource.ROOT).resolve("crcore").resolve("seen_players.json");
        // The set is cleared before loading, so players seen in a previously loaded world do not
        // count as seen in this one. A read failure leaves the set empty, so everyone is greeted
        // as new.
        SEEN.clear();
        try {
            if (Files.exists(seenFile)) {
                List<UUID> ids = GSON.fromJson(Files.readString(seenFile, StandardCharsets.UTF_8), new TypeToken<List<UUID>>() {}.getType());
                if (ids != null) {
                    SEEN.addAll(ids);
                }
            }
        } catch (Exception e) {
            LOGGER.error("[CRCore][JoinMessage] Failed to read {}", seenFile, e);
        }
    }

    public static void onPlayerLogin(ServerPlayer player) {
        CRCoreServerConfig config = CRCoreServerConfigManager.server();
        String name = player.getGameProfile().getName();
        // Read once, so that a single login uses one Messages value even if init replaces it in
        // the meantime.
        Messages current = messages;
        // Set.add returns true only when the UUID was absent, which makes it the first-join test.
        // The set is saved straight away, before any message is sent.
        if (SEEN.add(player.getUUID())) {
            save();
            if (config.first_join_message_enabled) {
                send(player, current.first_join(), name);
            }
            MinecraftServer server = player.getServer();
            // The joining player is left out of the broadcast, and integrated servers never send
            // it.
            if (config.server_broadcast_message_enabled && server.isDedicatedServer() && current.broadcast() != null) {
                for (ServerPlayer other : server.getPlayerList().getPlayers()) {
                    if (other != player) {
                        other.sendSystemMessage(Component.literal(current.broadcast().replace("{player}", name)));
                    }
                }
            }
        } else if (config.join_message_enabled) {
            send(player, current.join(), name);
        }
    }

    private static void send(ServerPlayer player, List<String> lines, String name) {
        for (String line : lines == null ? List.<String>of() : lines) {
            player.sendSystemMessage(Component.literal(line.replace("{player}", name)));
        }
    }

    private static void save() {
        if (seenFile == null) {
            return;
        }
        try {
            Files.createDirectories(seenFile.getParent());
            Files.writeString(seenFile, GSON.toJson(List.copyOf(SEEN)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            LOGGER.error("[CRCore][JoinMessage] Failed to write {}", seenFile, e);
        }
    }
}
