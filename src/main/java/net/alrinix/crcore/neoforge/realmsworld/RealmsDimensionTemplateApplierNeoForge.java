/*
 * Copies the bundled island region file into the realms world's region folder and records the
 * island schema version in the island marker file. It decides whether to copy from three things:
 * whether the region folder exists, the replace config flag, and the version the marker records.
 * When it replaces, it first deletes the old region folder. Failures are logged, not thrown, so
 * the caller continues without the template.
 */
package net.alrinix.crcore.neoforge.realmsworld;

import com.mojang.logging.LogUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import net.alrinix.crcore.config.CRCoreServerConfigManager;
import net.alrinix.crcore.realmsworld.RealmsIslandSavedData;
import net.alrinix.crcore.realmsworld.RealmsWorldManager;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;

/** Puts the bundled island (the realms world's region data) into the world folder before the levels load. */
public final class RealmsDimensionTemplateApplierNeoForge {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final String TEMPLATE_FILE = "region/r.0.0.mca";

    private RealmsDimensionTemplateApplierNeoForge() {
    }

    public static void applyBundledTemplate(MinecraftServer server) {
        Path marker = RealmsWorldManager.islandMarker(server);
        Path region = marker.resolveSibling("region");
        int version = RealmsIslandSavedData.CURRENT_ISLAND_SCHEMA_VERSION;
        // With replacement on, a marker that records a version lower than
        // CURRENT_ISLAND_SCHEMA_VERSION leads to a fresh copy; with replacement off, an existing
        // region folder is never touched, whatever the marker holds.
        if (Files.exists(region) && (!CRCoreServerConfigManager.server().realms_world_replace_existing_island
                || RealmsWorldManager.islandMarkerVersion(server) >= version)) {
            return;
        }
        try (InputStream in = RealmsDimensionTemplateApplierNeoForge.class.getResourceAsStream("/crcore/realms_world_template/" + TEMPLATE_FILE)) {
            // A missing resource is turned into an IOException so it ends in the same logged
            // failure as any other I/O error.
            if (in == null) {
                throw new IOException("the bundled template is missing");
            }
            if (Files.exists(region)) {
                try (Stream<Path> old = Files.walk(region)) {
                    // Reverse order visits files before the directories that hold them, because a
                    // directory can only be deleted once it is empty.
                    old.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
                }
            }
            Files.createDirectories(region);
            // Files.copy with no options fails if the target is already there; the deletion above
            // clears it first.
            Files.copy(in, marker.resolveSibling(TEMPLATE_FILE));
            // The marker is written only after the copy succeeds, so a failed copy never records
            // the new version.
            Files.writeString(marker, Integer.toString(version));
            LOGGER.info("[CRCore][RealmsWorld] Island template v{} placed", version);
        } catch (IOException e) {
            LOGGER.error("[CRCore][RealmsWorld] Failed to place the island template: {}", e.toString());
        }
    }
}
