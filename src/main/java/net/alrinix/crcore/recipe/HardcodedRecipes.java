/*
 * Adds two shaped crafting recipes to the server's recipe manager, but only for keys that have no
 * recipe yet. A recipe already loaded under one of these keys is left in place. ensureInjected
 * copies the current recipes, appends any that are missing, and hands the whole list back only
 * when it grew.
 */
package net.alrinix.crcore.recipe;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.alrinix.crcore.neoforge.CRItemsNeoForge;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.item.crafting.ShapedRecipePattern;

/** The mod's recipes written in code, added to the server's recipes when they are missing. */
public final class HardcodedRecipes {
    private static final ResourceLocation COOLEST_GLASSES = ResourceLocation.fromNamespaceAndPath("cobblemonrealms", "coolest_glasses");
    private static final ResourceLocation RAM_HORNS = ResourceLocation.fromNamespaceAndPath("cobblemonrealms", "ram_horns");

    private HardcodedRecipes() {
    }

    public static void ensureInjected(MinecraftServer server) {
        RecipeManager manager = server.getRecipeManager();
        // replaceRecipes takes the complete collection, so the existing recipes are copied first
        // and kept alongside the added ones.
        List<RecipeHolder<?>> recipes = new ArrayList<>(manager.getRecipes());
        int before = recipes.size();
        if (manager.byKey(COOLEST_GLASSES).isEmpty()) {
            recipes.add(new RecipeHolder<>(COOLEST_GLASSES, new ShapedRecipe("", CraftingBookCategory.EQUIPMENT,
                    ShapedRecipePattern.of(Map.of('G', Ingredient.of(Items.GLASS_PANE), 'N', Ingredient.of(Items.IRON_NUGGET)), "N N", "GNG"),
                    new ItemStack(CRItemsNeoForge.COOLEST_GLASSES.get()))));
        }
        if (manager.byKey(RAM_HORNS).isEmpty()) {
            recipes.add(new RecipeHolder<>(RAM_HORNS, new ShapedRecipe("", CraftingBookCategory.EQUIPMENT,
                    ShapedRecipePattern.of(Map.of('B', Ingredient.of(Items.BONE), 'L', Ingredient.of(Items.LEATHER)), "B B", "BLB"),
                    new ItemStack(CRItemsNeoForge.RAM_HORNS.get()))));
        }
        // Replacing the set only when something was added keeps repeated calls free of side effects.
        if (recipes.size() != before) {
            manager.replaceRecipes(recipes);
        }
    }
}
