// Stand-in for Minecraft's LevelResource: a named place inside the world folder.
package net.minecraft.world.level.storage;

public final class LevelResource {
    /**
     * Only ROOT exists in this stub; Minecraft defines more.
     */
    public static final LevelResource ROOT = new LevelResource(".");
    private final String id;

    private LevelResource(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
