// Stand-in for Minecraft's MenuScreens: which screen the client opens for each menu type.
package net.minecraft.client.gui.screens;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

public final class MenuScreens {
    private static final Map<MenuType<?>, ScreenConstructor<?, ?>> SCREENS = new ConcurrentHashMap<>();

    private MenuScreens() {
    }

    public interface ScreenConstructor<T extends AbstractContainerMenu, U extends Screen> {
        U create(T menu, Inventory playerInventory, Component title);
    }

    public static <M extends AbstractContainerMenu, U extends Screen> void register(MenuType<? extends M> type, ScreenConstructor<M, U> constructor) {
        // A second registration replaces the first here; Minecraft throws instead.
        SCREENS.put(type, constructor);
    }

    /** The screen for an open menu, or null when its type has none. */
    @SuppressWarnings("unchecked")
    public static <M extends AbstractContainerMenu> Screen create(M menu, Inventory playerInventory, Component title) {
        ScreenConstructor<M, ?> constructor = (ScreenConstructor<M, ?>) SCREENS.get(menu.getType());
        return constructor == null ? null : constructor.create(menu, playerInventory, title);
    }
}
