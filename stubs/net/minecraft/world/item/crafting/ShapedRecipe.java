// Stand-in for Minecraft's ShapedRecipe: a pattern crafted into a result.
package net.minecraft.world.item.crafting;

import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.ItemStack;

public class ShapedRecipe implements Recipe<Object> {
    private final ItemStack result;

    public ShapedRecipe(String group, CraftingBookCategory category, ShapedRecipePattern pattern, ItemStack result) {
        this.result = result;
    }


    @Override
    public ItemStack getResultItem(HolderLookup.Provider registries) {
        return result.copy();
    }
}
