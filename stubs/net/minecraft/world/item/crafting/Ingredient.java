// Stand-in for Minecraft's Ingredient: the items one recipe slot accepts (nothing here crafts, so they are not kept).
package net.minecraft.world.item.crafting;

import net.minecraft.world.level.ItemLike;

public final class Ingredient {
    private Ingredient() {
    }

    public static Ingredient of(ItemLike... items) {
        return new Ingredient();
    }
}
