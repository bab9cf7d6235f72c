// Stand-in for Cobblemon's NPCClass: an NPC class loaded from data/<namespace>/npcs/<name>.json.
package com.cobblemon.mod.common.api.npc;

import net.minecraft.resources.ResourceLocation;

public class NPCClass {
    private final ResourceLocation resourceIdentifier;

    public NPCClass(ResourceLocation resourceIdentifier) {
        this.resourceIdentifier = resourceIdentifier;
    }
}
