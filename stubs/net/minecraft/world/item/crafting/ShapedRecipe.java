// Stand-in for Minecraft's ShapedRecipe: a pattern crafted into a result (no crafting runs here).
package net.minecraft.world.item.crafting;

import net.minecraft.world.item.ItemStack;

public class ShapedRecipe implements Recipe<Object> {
    /**
     * All arguments are dropped here; Minecraft's ShapedRecipe keeps them to match and craft.
     */
    public ShapedRecipe(String group, CraftingBookCategory category, ShapedRecipePattern pattern, ItemStack result) {
    }
}
