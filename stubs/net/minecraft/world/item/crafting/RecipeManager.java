// Stand-in for Minecraft's RecipeManager: the server's recipes by id.
package net.minecraft.world.item.crafting;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.minecraft.resources.ResourceLocation;

public class RecipeManager {
    private Map<ResourceLocation, RecipeHolder<?>> byName = new LinkedHashMap<>();

    public Optional<RecipeHolder<?>> byKey(ResourceLocation id) {
        return Optional.ofNullable(byName.get(id));
    }

    public Collection<RecipeHolder<?>> getRecipes() {
        return List.copyOf(byName.values());
    }

    /** Replaces the whole recipe set (as a datapack reload does). */
    public void replaceRecipes(Iterable<RecipeHolder<?>> recipes) {
        Map<ResourceLocation, RecipeHolder<?>> next = new LinkedHashMap<>();
        for (RecipeHolder<?> holder : recipes) next.put(holder.id(), holder);
        byName = next;
    }
}
