/*
 * Tests that the server config loader reads a JSON file with comments from the "crcore" folder
 * under the given config directory. It fills absent keys with defaults, keeps the loaded values
 * when a reload finds something other than an object, and renames a lone legacy ".json" file to
 * ".jsonc". Each test writes the file first, then calls init or reload before reading server().
 */
package net.alrinix.crcore.config;

import static net.alrinix.crcore.config.CRCoreServerConfigManager.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.*;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CRCoreServerConfigManagerTest {
    @TempDir Path configDir;

    private Path file() {
        return configDir.resolve("crcore/crcore-server.jsonc");
    }

    private void write(String json) throws Exception {
        Files.createDirectories(file().getParent());
        Files.writeString(file(), json);
    }

    @Test
    void missingKeysGetTheirDefaultsAndAFileThatIsNotAnObjectKeepsTheConfig() throws Exception {
        // The commented-out shop key and the comment after a value must both be skipped. Only two
        // keys are set, so the other four values in the list below must be their defaults.
        write("""
                {
                  // "shop_sell_reset_hours": 3,
                  "starter_kit_enabled": false, // a comment after a value
                  "npc_roam_radius": 4
                }
                """);
        init(configDir);
        var config = server();
        assertEquals(List.of(false, 4, true, false, true, 8), List.of(config.starter_kit_enabled, config.npc_roam_radius,
                config.realms_world_replace_existing_island, config.realms_world_allow_crop_harvest,
                config.realms_world_overworld_exit_slow_falling, config.shop_sell_reset_hours));

        // A top-level array is not an object, so after reload the radius of 4 loaded above must
        // still be in force.
        write("[\"not\", \"an object\"]");
        reload();
        assertEquals(4, server().npc_roam_radius);
    }

    @Test
    void loneLegacyJsonIsRenamed() throws Exception {
        Path legacy = configDir.resolve("crcore/crcore-server.json");
        Files.createDirectories(legacy.getParent());
        // The URL value holds "//", which must survive the rename as text and not be read as the
        // start of a line comment.
        Files.writeString(legacy, "{\"npc_roam_max_radius\": 20, \"url\": \"http://x//y\"}");
        init(configDir);
        assertFalse(Files.exists(legacy));
        assertTrue(Files.readString(file()).contains("http://x//y"));
        assertEquals(20, server().npc_roam_max_radius);
    }
}
