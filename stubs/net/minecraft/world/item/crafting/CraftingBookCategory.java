// Stand-in for Minecraft's CraftingBookCategory: where the recipe book shows a recipe.
package net.minecraft.world.item.crafting;

public enum CraftingBookCategory {
    /**
     * Only EQUIPMENT exists here; Minecraft also has BUILDING, REDSTONE and MISC.
     */
    EQUIPMENT
}
