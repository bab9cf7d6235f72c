// Stand-in for Minecraft's Inventory: the player's 36 main slots.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public final List<ItemStack> items = new ArrayList<>(Collections.nCopies(36, ItemStack.EMPTY));
    public Inventory(Player player) {
    }

    public int getContainerSize() {
        return items.size();
    }

    public ItemStack getItem(int slot) {
        return items.get(slot);
    }

    public void setItem(int slot, ItemStack stack) {
        items.set(slot, stack);
    }

    /** Merges into matching stacks, then empty slots; the stack keeps what did not fit. True when all of it fit. */
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) return false;
        // Scans the main slots in order, where the game tries the selected hotbar slot and
        // off-hand first and puts damaged items only in empty slots.
        for (int pass = 0; pass < 2 && !stack.isEmpty(); pass++) {
            for (int i = 0; i < items.size() && !stack.isEmpty(); i++) {
                ItemStack slot = items.get(i);
                int max = stack.getMaxStackSize();
                if (pass == 0 && !slot.isEmpty() && ItemStack.isSameItem(slot, stack) && slot.getCount() < max) {
                    int moved = Math.min(max - slot.getCount(), stack.getCount());
                    slot.grow(moved);
                    stack.shrink(moved);
                } else if (pass == 1 && slot.isEmpty()) {
                    int moved = Math.min(max, stack.getCount());
                    items.set(i, new ItemStack(stack.getItem(), moved));
                    stack.shrink(moved);
                }
            }
        }
        return stack.isEmpty();
    }

    /** How many of the item the main slots hold in all. */
    public int countItem(Item item) {
        int count = 0;
        for (ItemStack stack : items) {
            if (stack.is(item)) count += stack.getCount();
        }
        return count;
    }

    public void replaceWith(Inventory other) {
        for (int i = 0; i < items.size(); i++) items.set(i, other.items.get(i).copy());
    }
}
