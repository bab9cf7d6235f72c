/*
 * Tracks each player through a starter-choice flow. openStarterScreen, or onInteractOak when no
 * starter is known yet, runs a server command to show the screen and tags the player as pending.
 * tick, called per player, polls for a confirmed starter while that tag is present. The check
 * reads the player's Cobblemon JSON file from the world folder and stores each answer in a shared
 * per-UUID cache for a fixed number of ticks. Once a starter is seen, the rewards are granted at
 * most once, guarded by a second tag, and the pending tag is removed.
 */
package net.alrinix.crcore.starter;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.LevelResource;

import org.slf4j.Logger;

/**
 * Starter flow:
 *  - Mark pending and open the starter screen via command.
 *  - When starter is confirmed in Cobblemon data, give Pokedex + badge box and clear pending.
 */
public final class CRStarterFlow {
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Poll period: for pending players the starter check runs only on server ticks divisible by
     * 20.
     */
    private static final int STARTER_CHECK_INTERVAL_TICKS = 20;
    /**
     * How long a cached answer stays valid, counted in ticks from the tick it was computed.
     */
    private static final int STARTER_DATA_CACHE_TICKS = 100;
    /**
     * Shared by every caller and keyed by player UUID; entries are overwritten on each refresh but
     * never removed in this class.
     */
    private static final Map<UUID, StarterCheck> STARTER_CACHE = new ConcurrentHashMap<>();

    public static final String TAG_OAK_PENDING = "crcore.flow.oak_starter_pending";
    /**
     * Set once the rewards are given, so reopening the screen later cannot grant a second Pokedex
     * or badge box.
     */
    public static final String TAG_OAK_POKEDEX_DONE = "crcore.flow.oak_pokedex_done";

    private static final ResourceLocation POKEDEX_RED_ID =
            ResourceLocation.parse("cobblemon:pokedex_red");
    private static final ResourceLocation BADGE_BOX_ID =
            ResourceLocation.parse("pokebadges:badge_box");

    private CRStarterFlow() {
    }

    public static void tick(ServerPlayer player) {
        if (player == null) return;

        if (!player.getTags().contains(TAG_OAK_PENDING)) {
            return;
        }

        MinecraftServer server = player.getServer();
        if (server == null) {
            return;
        }

        // With a 100-tick cache, a pending player reads the file on about every fifth poll: for
        // example, a read at tick 400, cached answers at 420 through 480, and a fresh read at 500.
        if (server.getTickCount() % STARTER_CHECK_INTERVAL_TICKS != 0) {
            return;
        }

        if (!hasChosenStarter(player)) {
            return;
        }

        // The done tag is added only after both grant attempts, and before the pending tag is
        // cleared.
        if (!player.getTags().contains(TAG_OAK_POKEDEX_DONE)) {
            givePokedexRed(player);
            giveBadgeBox(player);
            player.addTag(TAG_OAK_POKEDEX_DONE);
        }

        // Pending is cleared even when the rewards were already given, which ends polling for this
        // player.
        player.removeTag(TAG_OAK_PENDING);
    }

    public static void openStarterScreen(ServerPlayer player) {
        if (player == null) return;
        // The command is attempted first; if the server is null it is skipped, but the tag is
        // still added, so tick keeps polling.
        openStarterScreenCommand(player);
        player.addTag(TAG_OAK_PENDING);
    }

    private static void openStarterScreenCommand(ServerPlayer player) {
        MinecraftServer server = player.getServer();
        if (server == null) return;

        // Runs with a permission level of 4 and suppressed output, so the player needs no operator
        // rights and no command feedback is shown.
        CommandSourceStack source = server.createCommandSourceStack()
                .withSuppressedOutput()
                .withPermission(4);
        // The player's profile name is passed as the command's target argument.
        String command = "openstarterscreen " + player.getGameProfile().getName();
        server.getCommands().performPrefixedCommand(source, command);
    }

    private static void givePokedexRed(ServerPlayer player) {
        // If the lookup yields null, nothing is given, yet tick still sets the done tag.
        Item pokedex = BuiltInRegistries.ITEM.get(POKEDEX_RED_ID);
        if (pokedex == null) {
            return;
        }
        ItemStack stack = new ItemStack(pokedex, 1);
        // When the inventory has no room, the stack is dropped into the world at the player
        // instead.
        if (!player.getInventory().add(stack)) {
            player.drop(stack, false);
        }
    }

    private static void giveBadgeBox(ServerPlayer player) {
        Item badgeBox = BuiltInRegistries.ITEM.get(BADGE_BOX_ID);
        if (badgeBox == null) {
            return;
        }
        ItemStack stack = new ItemStack(badgeBox, 1);
        if (!player.getInventory().add(stack)) {
            player.drop(stack, false);
        }
    }

    private static boolean hasChosenStarter(ServerPlayer player) {
        MinecraftServer server = player.getServer();
        if (server == null) {
            return false;
        }

        int tick = server.getTickCount();
        StarterCheck cached = STARTER_CACHE.get(player.getUUID());
        // A cached answer is reused until its expiry tick; for example, a check made at tick 400
        // is trusted through tick 499 and re-read from disk at tick 500. An expiry further ahead
        // than that was set by an earlier server, whose tick counter this one restarted.
        if (cached != null && tick < cached.expiresAtTick && cached.expiresAtTick - tick <= STARTER_DATA_CACHE_TICKS) {
            return cached.selected;
        }

        // A missing file counts as no starter, and that answer is cached like any other.
        Optional<Path> playerDataFile = findCobblemonPlayerDataFile(server, player.getUUID());
        if (playerDataFile.isEmpty()) {
            return cacheStarterCheck(player.getUUID(), false, tick);
        }

        try {
            String contents = Files.readString(playerDataFile.get(), StandardCharsets.UTF_8);
            JsonObject root = JsonParser.parseString(contents).getAsJsonObject();
            // starterSelected takes precedence; starterLocked is only the fallback, and a file
            // with neither key counts as false.
            if (root.has("starterSelected")) {
                return cacheStarterCheck(player.getUUID(), root.get("starterSelected").getAsBoolean(), tick);
            }
            if (root.has("starterLocked")) {
                return cacheStarterCheck(player.getUUID(), root.get("starterLocked").getAsBoolean(), tick);
            }
        } catch (Exception e) {
            // Any read, parse or type failure is logged and cached as false, so the file is
            // retried once the cache window ends.
            LOGGER.warn("[CRCore][Starter] Failed to read Cobblemon starter data for player={} file={}: {}",
                    player.getGameProfile().getName(), playerDataFile.get().toAbsolutePath(), e.toString());
        }
        return cacheStarterCheck(player.getUUID(), false, tick);
    }

    private static Optional<Path> findCobblemonPlayerDataFile(MinecraftServer server, UUID uuid) {
        try {
            Path worldRoot = server.getWorldPath(LevelResource.ROOT);
            Path playerDataDir = worldRoot.resolve("cobblemonplayerdata");
            if (!Files.exists(playerDataDir)) {
                return Optional.empty();
            }

            String uuidLower = uuid.toString().toLowerCase();
            // Fast path: a file named exactly after the lowercase UUID directly in the folder.
            Path directFile = playerDataDir.resolve(uuidLower + ".json");
            if (Files.isRegularFile(directFile)) {
                return Optional.of(directFile);
            }

            // Fallback search up to five levels deep for any .json file whose name contains the
            // UUID, ignoring case; the first match in walk order wins.
            try (Stream<Path> paths = Files.walk(playerDataDir, 5)) {
                return paths
                        .filter(Files::isRegularFile)
                        .filter(path -> {
                            String fileName = path.getFileName().toString().toLowerCase();
                            return fileName.endsWith(".json") && fileName.contains(uuidLower);
                        })
                        .findFirst();
            }
        } catch (IOException e) {
            LOGGER.warn("[CRCore][Starter] Failed to locate Cobblemon player data for uuid={}: {}",
                    uuid, e.toString());
            return Optional.empty();
        }
    }

    public static void onInteractOak(ServerPlayer player) {
        // Shares the cache with tick, so repeated interactions within the cache window cost no
        // file reads.
        if (hasChosenStarter(player)) {
            return;
        }
        openStarterScreen(player);
    }

    private static boolean cacheStarterCheck(UUID uuid, boolean selected, int tick) {
        // Returns the value it stored, so callers can cache and return the result in one
        // statement.
        STARTER_CACHE.put(uuid, new StarterCheck(selected, tick + STARTER_DATA_CACHE_TICKS));
        return selected;
    }

    /**
     * Holds a starter answer together with the absolute server tick at which it stops being used.
     */
    private record StarterCheck(boolean selected, int expiresAtTick) {
    }
}
