// Stand-in for Minecraft's Item.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.level.ItemLike;

public class Item implements ItemLike {
    private final int maxStackSize;
    final FoodProperties food;

    public Item(Item.Properties properties) {
        this.maxStackSize = properties.maxStackSize;
        this.food = properties.food;
    }

    public int getDefaultMaxStackSize() {
        return maxStackSize;
    }

    @Override
    public Item asItem() {
        return this;
    }

    @Override
    public String toString() {
        return String.valueOf(BuiltInRegistries.ITEM.getKey(this));
    }

    public static class Properties {
        int maxStackSize = 64;
        FoodProperties food;

        public Properties food(FoodProperties food) {
            this.food = food;
            return this;
        }

        public Properties stacksTo(int max) {
            this.maxStackSize = max;
            return this;
        }
    }
}
