// Stand-in for Minecraft's Ingredient: the items one recipe slot accepts.
package net.minecraft.world.item.crafting;

import java.util.Arrays;
import java.util.List;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;

public final class Ingredient {
    private final List<Item> items;

    private Ingredient(List<Item> items) {
        this.items = items;
    }

    public static Ingredient of(ItemLike... items) {
        return new Ingredient(Arrays.stream(items).map(ItemLike::asItem).toList());
    }

    public List<Item> getItems() {
        return items;
    }
}
