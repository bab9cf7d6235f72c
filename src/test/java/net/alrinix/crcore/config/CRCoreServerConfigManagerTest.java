package net.alrinix.crcore.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CRCoreServerConfigManagerTest {
    @TempDir
    Path configDir;

    private Path file() {
        return configDir.resolve("crcore/crcore-server.jsonc");
    }

    @Test
    void missingFileGetsCommentedDefaultThatIsRead() throws Exception {
        CRCoreServerConfigManager.init(configDir);
        String written = Files.readString(file());
        assertTrue(written.startsWith("{") && written.contains("// CRCore server config"));
        // Set the live config to something else first, so the read of the default is what is seen.
        Files.writeString(file(), "{\"npc_roam_radius\": 2}");
        CRCoreServerConfigManager.reload();
        assertEquals(2, CRCoreServerConfigManager.server().npc_roam_radius);
        Files.writeString(file(), written.replace("\"npc_roam_radius\": 5", "\"npc_roam_radius\": 7"));
        CRCoreServerConfigManager.reload();
        assertEquals(7, CRCoreServerConfigManager.server().npc_roam_radius);
        assertEquals(8, CRCoreServerConfigManager.server().shop_sell_reset_hours);
    }

    @Test
    void missingRealmsAndShopKeysGetTheirDefaults() throws Exception {
        Files.createDirectories(file().getParent());
        Files.writeString(file(), """
                {
                  // "shop_sell_reset_hours": 3,
                  "starter_kit_enabled": false, // a comment after a value
                  "npc_roam_radius": 4
                }
                """);
        CRCoreServerConfigManager.init(configDir);
        CRCoreServerConfig config = CRCoreServerConfigManager.server();
        assertFalse(config.starter_kit_enabled);
        assertEquals(4, config.npc_roam_radius);
        assertTrue(config.realms_world_replace_existing_island);
        assertFalse(config.realms_world_allow_crop_harvest);
        assertTrue(config.realms_world_overworld_exit_slow_falling);
        assertEquals(8, config.shop_sell_reset_hours);
    }

    @Test
    void fileThatIsNotAnObjectKeepsThePreviousConfig() throws Exception {
        Files.createDirectories(file().getParent());
        Files.writeString(file(), "{\"shop_sell_reset_hours\": 12}");
        CRCoreServerConfigManager.init(configDir);
        assertEquals(12, CRCoreServerConfigManager.server().shop_sell_reset_hours);
        Files.writeString(file(), "[\"not\", \"an object\"]");
        CRCoreServerConfigManager.reload();
        assertEquals(12, CRCoreServerConfigManager.server().shop_sell_reset_hours);
    }

    @Test
    void loneLegacyJsonIsRenamed() throws Exception {
        Path legacy = configDir.resolve("crcore/crcore-server.json");
        Files.createDirectories(legacy.getParent());
        Files.writeString(legacy, "{\"npc_roam_max_radius\": 20, \"url\": \"http://x//y\"}");
        CRCoreServerConfigManager.init(configDir);
        assertFalse(Files.exists(legacy));
        assertTrue(Files.readString(file()).contains("http://x//y"));
        assertEquals(20, CRCoreServerConfigManager.server().npc_roam_max_radius);
    }
}
