// Stand-in for Minecraft's SimpleJsonResourceReloadListener: parses data/<ns>/<directory>/**.json and hands the map to apply.
package net.minecraft.server.packs.resources;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.mojang.logging.LogUtils;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.profiling.ProfilerFiller;
import org.slf4j.Logger;

public abstract class SimpleJsonResourceReloadListener implements PreparableReloadListener {
    private static final Logger LOGGER = LogUtils.getLogger();
    private final Gson gson;
    private final String directory;

    protected SimpleJsonResourceReloadListener(Gson gson, String directory) {
        this.gson = gson;
        this.directory = directory;
    }

    @Override
    public void reload(ResourceManager resourceManager) {
        Map<ResourceLocation, JsonElement> map = new HashMap<>();
        resourceManager.listResources(directory, id -> id.getPath().endsWith(".json")).forEach((file, path) -> {
            String name = file.getPath().substring(directory.length() + 1, file.getPath().length() - ".json".length());
            try (Reader reader = Files.newBufferedReader(path)) {
                map.put(ResourceLocation.fromNamespaceAndPath(file.getNamespace(), name), gson.fromJson(reader, JsonElement.class));
            } catch (IOException | JsonParseException e) {
                LOGGER.error("Couldn't parse data file {}", file, e);
            }
        });
        // Runs apply at once on this thread, unlike Minecraft, which prepares off-thread and
        // applies on the main thread.
        apply(map, resourceManager, new ProfilerFiller() { });
    }

    protected abstract void apply(Map<ResourceLocation, JsonElement> map, ResourceManager resourceManager, ProfilerFiller profiler);
}
