/*
 * Reads one on/off flag from a JSON file under the given config directory and serves it through
 * isEnabled. The file is created with the flag set to true when it is absent. The field is
 * volatile, so other threads see the value that initialize sets, and isEnabled reports true until
 * initialize has run.
 */
package net.alrinix.crcore.realmsworld;

import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import java.nio.file.Files;
import java.nio.file.Path;

import org.slf4j.Logger;

/** Whether the realms world's rules are on: <config>/crcore/realms_world_toggle.json. */
public final class RealmsWorldToggle {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static volatile boolean enabled = true;

    private RealmsWorldToggle() {
    }

    public static void initialize(Path configDir) {
        Path file = configDir.resolve("crcore/realms_world_toggle.json");
        try {
            if (Files.notExists(file)) {
                Files.createDirectories(file.getParent());
                Files.writeString(file, "{\"enabled\": true}\n");
            }
            // A missing "enabled" key or a value that is not a boolean throws here, and the catch
            // sets the flag back to true.
            enabled = JsonParser.parseString(Files.readString(file)).getAsJsonObject().get("enabled").getAsBoolean();
        } catch (Exception e) {
            // An unreadable file leaves the world on, as a new one has it.
            LOGGER.error("[CRCore][RealmsWorld] Failed to read {}: {}", file, e.toString());
            enabled = true;
        }
    }

    public static boolean isEnabled() {
        return enabled;
    }
}
