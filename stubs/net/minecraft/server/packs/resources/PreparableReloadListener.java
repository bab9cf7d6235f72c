// Stand-in for Minecraft's PreparableReloadListener: something the server reloads from the data packs (at start and on /reload).
package net.minecraft.server.packs.resources;

public interface PreparableReloadListener {
    /**
     * Synchronous, unlike Minecraft's, which returns a CompletableFuture.
     */
    void reload(ResourceManager resourceManager);
}
