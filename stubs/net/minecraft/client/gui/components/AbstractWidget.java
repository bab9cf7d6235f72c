// Stand-in for Minecraft's AbstractWidget: a labelled rectangle that tracks hover when drawn and takes left clicks.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget {
    public boolean active = true;
    private final int x, y, width, height;
    protected final Component message;
    private boolean hovered;

    public AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public int getX() { return x; }
    public int getY() { return y; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public boolean isHovered() { return hovered; }
    public Component getMessage() { return message; }

    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        hovered = mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
        renderWidget(g, mouseX, mouseY, partialTick);
    }

    protected abstract void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick);

    protected abstract void updateWidgetNarration(NarrationElementOutput output);

    /** Adds a button's narration; there is no narrator here, so nothing is kept. */
    protected void defaultButtonNarrationText(NarrationElementOutput output) {
    }

    public boolean isMouseOver(double mouseX, double mouseY) {
        // There is no visible flag here, unlike Minecraft, where a widget must also be visible to
        // count as under the mouse.
        return active && mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Plays no click sound, unlike Minecraft, which plays the button sound on each click it
        // accepts before calling onClick.
        boolean hit = button == 0 && isMouseOver(mouseX, mouseY);
        if (hit) onClick(mouseX, mouseY);
        return hit;
    }

    public void onClick(double mouseX, double mouseY) {
    }
}
