// Stand-in for Minecraft's AbstractButton: a widget that presses on click and draws its label.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public abstract class AbstractButton extends AbstractWidget {
    public AbstractButton(int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public abstract void onPress();

    @Override
    public void onClick(double mouseX, double mouseY) { onPress(); }

    @Override
    protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Draws only the label, unlike Minecraft, which also draws the button's background sprite
        // under it.
        g.drawCenteredString(Minecraft.getInstance().font, message, getX() + getWidth() / 2, getY() + 6, active ? 0xFFFFFF : 0xA0A0A0);
    }
}
