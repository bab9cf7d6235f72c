// Stand-in for Minecraft's MenuType: the kind of a menu, by which the client picks its screen.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.flag.FeatureFlagSet;

public class MenuType<T extends AbstractContainerMenu> {
    /**
     * Both arguments dropped, unlike Minecraft's.
     */
    public MenuType(MenuSupplier<T> constructor, FeatureFlagSet requiredFeatures) {
    }

    public interface MenuSupplier<T extends AbstractContainerMenu> {
        T create(int containerId, Inventory playerInventory);
    }
}
