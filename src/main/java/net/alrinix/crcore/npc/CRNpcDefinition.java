package net.alrinix.crcore.npc;

import net.minecraft.resources.ResourceLocation;

/**
 * A CRCore NPC as a datapack defines it: the id commands and world records use, the translation
 * key of its name and the Cobblemon NPC class it is built from.
 */
public record CRNpcDefinition(String id, String nameKey, ResourceLocation npcClass) {
}
