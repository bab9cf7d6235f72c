// Stand-in for Minecraft's SimpleContainer: a fixed number of item slots.
package net.minecraft.world;

import java.util.Arrays;
import net.minecraft.world.item.ItemStack;

public class SimpleContainer implements Container {
    private final ItemStack[] items;

    public SimpleContainer(int size) {
        items = new ItemStack[size];
        Arrays.fill(items, ItemStack.EMPTY);
    }

    @Override
    public int getContainerSize() {
        return items.length;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        // Stores the stack as given, without the game's trimming to the slot limit or marking the
        // container changed.
        items[slot] = stack;
    }

    public ItemStack removeItemNoUpdate(int slot) {
        ItemStack stack = items[slot];
        items[slot] = ItemStack.EMPTY;
        return stack;
    }
}
