package net.alrinix.crcore.realmsworld;

import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.slf4j.Logger;

/**
 * Installs the hub's bundled base NPCs (Professor Oak at the realms world spawn) as the NPC world
 * state file, when there is none yet.
 */
public final class RealmsWorldBaseNpcSeeder {
    private static final Logger LOGGER = LogUtils.getLogger();

    private RealmsWorldBaseNpcSeeder() {
    }

    public static void installBundledNpcConfig(Path configDir) {
        installBundled(configDir, "npc_world_state.json");
    }

    /** Copies crcore/bundled/<name> from the mod's resources to <config>/crcore/<name>; an existing file is kept. */
    static void installBundled(Path configDir, String name) {
        Path target = configDir.resolve("crcore").resolve(name);
        // An existing file is never overwritten, so operators' edits survive and a deleted entry
        // is not brought back.
        if (Files.exists(target)) {
            return;
        }
        // The resource path is absolute from the classpath root. Without the resource the stream
        // is null.
        try (InputStream in = RealmsWorldBaseNpcSeeder.class.getResourceAsStream("/crcore/bundled/" + name)) {
            if (in == null) {
                LOGGER.error("[CRCore] Bundled {} is missing from the mod", name);
                return;
            }
            Files.createDirectories(target.getParent());
            // If the file appears between the check and the copy, the copy fails and is logged
            // like any other IOException.
            Files.copy(in, target);
            LOGGER.info("[CRCore] Installed bundled {}", target);
        } catch (IOException e) {
            LOGGER.error("[CRCore] Failed to install bundled {}: {}", target, e.toString());
        }
    }
}
