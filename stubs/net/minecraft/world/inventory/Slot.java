// Stand-in for Minecraft's Slot: one slot of a container shown in a menu.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Slot {
    public final Container container;
    private final int index;

    public Slot(Container container, int index, int x, int y) {
        this.container = container;
        this.index = index;
    }

    /**
     * Unlike Minecraft's Slot, set here does not call setChanged after storing the stack.
     */
    public void set(ItemStack stack) {
        container.setItem(index, stack);
    }
}
