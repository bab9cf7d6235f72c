// Stand-in for Cobblemon's NPCClasses: the NPC classes by id, read from the data/*/npcs/*.json files on the classpath.
package com.cobblemon.mod.common.api.npc;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

public final class NPCClasses {
    public static final NPCClasses INSTANCE = new NPCClasses();
    private static final String FOLDER = "npcs";
    private final Map<ResourceLocation, NPCClass> classes = new HashMap<>();

    private NPCClasses() {
        new ResourceManager().listResources(FOLDER, id -> id.getPath().endsWith(".json")).keySet().forEach(file -> {
            String path = file.getPath();
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath(file.getNamespace(),
                    path.substring(FOLDER.length() + 1, path.length() - ".json".length()));
            // Only the file name counts here; Cobblemon also reads each class's settings from the
            // JSON.
            classes.put(id, new NPCClass());
        });
    }

    public NPCClass getByIdentifier(ResourceLocation id) {
        return classes.get(id);
    }
}
