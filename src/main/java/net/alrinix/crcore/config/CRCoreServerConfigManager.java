/*
 * Locates, creates and loads the server config file, which may contain // comments, and keeps the
 * loaded values in one static instance that server() hands out. init must run first: it fixes the
 * file path (moving a legacy .json name to .jsonc), writes a commented default file if none
 * exists, then calls reload. reload strips the comments and parses the text twice, once as a tree
 * to test which keys are present and once into the settings class. It swaps the shared instance
 * only when both parses succeed.
 */
package net.alrinix.crcore.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.alrinix.crcore.starterkit.StarterKitJsonComments;

import org.slf4j.Logger;

public final class CRCoreServerConfigManager {
    private CRCoreServerConfigManager() {}

    private static final Logger LOGGER = LogUtils.getLogger();

    private static final String SERVER_FILE_NAME_JSONC = "crcore-server.jsonc";
    private static final String LEGACY_SERVER_FILE_NAME_JSON = "crcore-server.json";

    private static final Gson GSON = new GsonBuilder()
            .setPrettyPrinting()
            .disableHtmlEscaping()
            .create();

    /**
     * Null until init runs; reload returns without doing anything while it is null.
     */
    private static Path SERVER_FILE;
    private static Path CONFIG_DIR;
    /**
     * Starts as the field-initializer defaults, so server() returns usable values even if no file
     * is ever read. reload replaces this reference rather than mutating it, so a caller holding an
     * older instance keeps seeing the old values.
     */
    private static CRCoreServerConfig SERVER = new CRCoreServerConfig();

    public static void init(Path configDir) {
        CONFIG_DIR = configDir;

        Path folder = configDir.resolve("crcore");
        SERVER_FILE = resolveServerConfigFile(folder);

        ensureDefaultServerConfig(folder, SERVER_FILE);
        reload();
    }

    public static void reload() {
        if (SERVER_FILE == null) return;

        try {
            String raw = Files.readString(SERVER_FILE, StandardCharsets.UTF_8);
            String cleaned = StarterKitJsonComments.stripLineComments(raw);
            // The tree parse is strict, and getAsJsonObject throws when the top level is not an
            // object; either failure sends the whole reload to the catch block.
            JsonObject root = JsonParser.parseString(cleaned).getAsJsonObject();

            // A second, lenient reader feeds Gson the same cleaned text to build the settings
            // object.
            JsonReader reader = new JsonReader(new StringReader(cleaned));
            reader.setLenient(true);

            CRCoreServerConfig parsed = GSON.fromJson(reader, CRCoreServerConfig.class);
            if (parsed != null) {
                // These four keys are forced back to their defaults when the file omits them; for
                // example, a file without shop_sell_reset_hours yields 8.
                if (!root.has("realms_world_replace_existing_island")) {
                    parsed.realms_world_replace_existing_island = true;
                }
                if (!root.has("realms_world_allow_crop_harvest")) {
                    parsed.realms_world_allow_crop_harvest = false;
                }
                if (!root.has("realms_world_overworld_exit_slow_falling")) {
                    parsed.realms_world_overworld_exit_slow_falling = true;
                }
                if (!root.has("shop_sell_reset_hours")) {
                    parsed.shop_sell_reset_hours = 8;
                }
                SERVER = parsed;
            }
        } catch (Exception e) {
            // Any read or parse failure is logged and leaves the previously loaded settings in
            // place.
            LOGGER.error("[CRCore][Config] Failed to read server config {}", SERVER_FILE, e);
        }
    }

    public static CRCoreServerConfig server() {
        return SERVER;
    }

    /**
     * Resolution order: an existing .jsonc wins. With neither file present, the .jsonc path is
     * returned so it can be created. With only the legacy .json present, that file is renamed, and
     * if the rename fails the legacy path is used as is. A folder creation error still returns the
     * .jsonc path.
     */
    private static Path resolveServerConfigFile(Path folder) {
        Path preferredFile = folder.resolve(SERVER_FILE_NAME_JSONC);
        Path legacyFile = folder.resolve(LEGACY_SERVER_FILE_NAME_JSON);

        try {
            Files.createDirectories(folder);
            if (Files.exists(preferredFile)) return preferredFile;
            if (!Files.exists(legacyFile)) return preferredFile;

            try {
                Files.move(legacyFile, preferredFile);
                return preferredFile;
            } catch (IOException moveError) {
                LOGGER.warn("[CRCore][Config] Failed to migrate server config {} to {}; using legacy file",
                        legacyFile, preferredFile, moveError);
                return legacyFile;
            }
        } catch (IOException e) {
            LOGGER.error("[CRCore][Config] Failed to prepare server config folder {}", folder, e);
            return preferredFile;
        }
    }

    private static void ensureDefaultServerConfig(Path folder, Path file) {
        try {
            Files.createDirectories(folder);
            // An existing file is never overwritten, so hand edits survive; the default is written
            // only when the resolved path is missing, which includes a legacy file kept after a
            // failed rename.
            if (Files.exists(file)) return;

            // trim followed by one newline leaves the written file with exactly one trailing line
            // break.
            String def = """
{
  // ============================================================
  // CRCore server config
  // This file is comment friendly (//). Comments are ignored by CRCore.
  //
  // Reload behavior:
  // - /crcore reload applies only the settings that are read live.
  // - Some settings only affect future joins / future spawns.
  // - Some settings are startup only and require a server restart.
  // ============================================================

  // ----------------------------
  // STARTER / JOIN MESSAGES
  // ----------------------------
  // Reloadable: yes
  // Affects: future player logins after reload

  // Give the CRCore starter kit on first join.
  // Only affects players who have not already received it.
  "starter_kit_enabled": true,

  // Send the first join welcome message.
  "first_join_message_enabled": true,

  // Send the regular join message.
  "join_message_enabled": true,

  // Broadcast a server-wide message when a player joins for the first time.
  // Dedicated server only.
  "server_broadcast_message_enabled": true,


  // ----------------------------
  // NPC DEFAULTS
  // ----------------------------
  // Reloadable: yes
  // Affects: newly spawned NPCs / commands using config defaults
  // Existing NPCs are not retroactively updated by reload.

  // Default roam enabled state for newly spawned NPCs.
  "npc_roam_enabled": false,

  // Default roam radius used when no custom radius is provided.
  "npc_roam_radius": 5,

  // Hard cap for NPC roam radius.
  "npc_roam_max_radius": 10,

  // Default nametag visibility for newly spawned NPCs.
  "npc_nametag_visible": true,


  // ----------------------------
  // SHOP
  // ----------------------------
  // Reloadable: yes

  // Reset window in hours for per-player sell limits.
  // Minimum effective value is 1 hour.
  "shop_sell_reset_hours": 8,


  // ----------------------------
  // REALMS WORLD
  // ----------------------------

  // Startup only: yes
  // Requires restart: yes
  //
  // If true, CRCore may replace existing realms_world island data
  // when the bundled island schema version changes, or when older
  // unmanaged data exists without a version marker.
  //
  // This does NOT regenerate the island via /crcore reload.
  "realms_world_replace_existing_island": true,

  // Reloadable: yes
  //
  // If true, mature crops / berries in the Realms World spawn area
  // can be harvested. If false, harvesting is blocked there.
  "realms_world_allow_crop_harvest": false,

  // Reloadable: yes
  //
  // If true, players falling out of Realms World are placed above
  // the overworld surface with Slow Falling.
  "realms_world_overworld_exit_slow_falling": true

}
""".trim() + "\n";
            Files.writeString(file, def, StandardCharsets.UTF_8);
        } catch (IOException e) {
            LOGGER.error("[CRCore][Config] Failed to create server config {}", file, e);
        }
    }
}
