// Stand-in for Minecraft's AbstractContainerScreen: a screen over a menu whose 176x166 panel is centred.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public abstract class AbstractContainerScreen<T> extends Screen {
    protected int imageWidth = 176, imageHeight = 166, leftPos, topPos;
    protected int inventoryLabelY;

    protected AbstractContainerScreen(T menu, Inventory playerInventory, Component title) {
        super(title);
        inventoryLabelY = imageHeight - 94;
    }

    protected abstract void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY);

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Draws no slots, items or labels, unlike Minecraft, which draws them after the widgets.
        renderBg(g, partialTick, mouseX, mouseY);
        super.render(g, mouseX, mouseY, partialTick);
    }

    @Override
    protected void init() {
        leftPos = (width - imageWidth) / 2;
        topPos = (height - imageHeight) / 2;
    }
}
