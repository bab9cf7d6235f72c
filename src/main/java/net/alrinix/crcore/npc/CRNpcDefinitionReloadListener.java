/*
 * Loads NPC definitions from datapack JSON on each resource reload and hands the complete set to
 * CRNpcRegistry in a single replaceAll call. SimpleJsonResourceReloadListener parses the files and
 * keys them by location, without the folder or the extension. apply then checks each entry and
 * builds a fresh map rather than adding to an earlier one.
 */
package net.alrinix.crcore.npc;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.logging.LogUtils;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

import org.slf4j.Logger;

/**
 * Reads data/<namespace>/crcore_npcs/<id>.json: {"name": "<translation key>", "npc_class": "<Cobblemon NPC class id>"}.
 * The file name is the NPC id, whatever the namespace.
 */
public final class CRNpcDefinitionReloadListener extends SimpleJsonResourceReloadListener {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final String FOLDER = "crcore_npcs";

    public CRNpcDefinitionReloadListener() {
        super(new Gson(), FOLDER);
    }

    @Override
    protected void apply(Map<ResourceLocation, JsonElement> files, ResourceManager resourceManager, ProfilerFiller profiler) {
        Map<String, CRNpcDefinition> loaded = new HashMap<>();
        files.forEach((file, json) -> {
            // A file that is not a JSON object is treated like one that lacks its fields.
            JsonObject obj = json != null && json.isJsonObject() ? json.getAsJsonObject() : null;
            ResourceLocation npcClass = obj != null && obj.has("npc_class")
                    ? ResourceLocation.tryParse(obj.get("npc_class").getAsString()) : null;
            if (npcClass == null || !obj.has("name")) {
                // One broken file leaves out only its own NPC, not the others.
                LOGGER.warn("[CRCore][NPC] Skipping NPC definition {}: needs \"name\" and a valid \"npc_class\"", file);
                return;
            }
            // The namespace is dropped, so files with the same name in two namespaces share one
            // id, and the one put into the map later overwrites the other.
            String id = file.getPath();
            loaded.put(id, new CRNpcDefinition(id, obj.get("name").getAsString(), npcClass));
        });
        // The registry is replaced even when no file loaded, in which case the set it receives is
        // empty.
        CRNpcRegistry.replaceAll(loaded);
        LOGGER.info("[CRCore][NPC] Loaded {} NPC definitions", loaded.size());
    }
}
