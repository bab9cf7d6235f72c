package net.alrinix.crcore.npc;

import java.util.Map;

/** The NPC definitions of the loaded datapacks; the reload listener replaces them as a whole. */
public final class CRNpcRegistry {
    /**
     * Volatile, so a reader sees either the old map or the new one whole. It starts empty, so
     * every lookup is null until the first reload.
     */
    private static volatile Map<String, CRNpcDefinition> definitions = Map.of();

    private CRNpcRegistry() {
    }

    public static CRNpcDefinition get(String id) {
        return id == null ? null : definitions.get(id);
    }

    /**
     * Map.copyOf takes an unmodifiable snapshot: later changes to loaded do not show, and a null
     * key or value throws.
     */
    static void replaceAll(Map<String, CRNpcDefinition> loaded) {
        definitions = Map.copyOf(loaded);
    }
}
