// Stand-in for Minecraft's SimpleMenuProvider: a menu constructor and a title.
package net.minecraft.world;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

public final class SimpleMenuProvider implements MenuProvider {
    /**
     * The game declares this as its own interface in net.minecraft.world.inventory rather than
     * nested here.
     */
    public interface MenuConstructor {
        AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player);
    }

    private final MenuConstructor constructor;
    private final Component title;

    public SimpleMenuProvider(MenuConstructor constructor, Component title) {
        this.constructor = constructor;
        this.title = title;
    }

    @Override
    public Component getDisplayName() {
        return title;
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        return constructor.createMenu(containerId, playerInventory, player);
    }
}
