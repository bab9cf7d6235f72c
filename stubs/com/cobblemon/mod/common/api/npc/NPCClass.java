// Stand-in for Cobblemon's NPCClass: an NPC class loaded from data/<namespace>/npcs/<name>.json.
package com.cobblemon.mod.common.api.npc;

public class NPCClass {
}
