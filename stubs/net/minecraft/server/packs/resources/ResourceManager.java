// Stand-in for Minecraft's ResourceManager: the server's data packs, here the data/ folders of the classpath's directories.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceLocation;

/**
 * Maps each id to a file Path, where the game gives a Resource, and reads only the data folders
 * the class loader finds, not data packs.
 */
public class ResourceManager {
    /** Every file under data/<namespace>/<folder>/, keyed namespace:folder/<relative path>. */
    public Map<ResourceLocation, Path> listResources(String folder, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, Path> found = new TreeMap<>();
        try {
            Enumeration<URL> roots = ResourceManager.class.getClassLoader().getResources("data");
            while (roots.hasMoreElements()) {
                try (Stream<Path> namespaces = Files.list(Path.of(roots.nextElement().toURI()))) {
                    for (Path dir : namespaces.map(ns -> ns.resolve(folder)).filter(Files::isDirectory).toList()) {
                        try (Stream<Path> files = Files.walk(dir)) {
                            for (Path file : files.filter(Files::isRegularFile).toList()) {
                                ResourceLocation id = ResourceLocation.fromNamespaceAndPath(dir.getParent().getFileName().toString(),
                                        folder + "/" + dir.relativize(file).toString().replace('\\', '/'));
                                if (filter.test(id)) found.put(id, file);
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return found;
    }
}
