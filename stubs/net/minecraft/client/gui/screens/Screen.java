// Stand-in for Minecraft's Screen: a titled GUI whose widgets are drawn in order and offered each click.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    protected final Component title;
    protected Minecraft minecraft;
    protected Font font;
    public int width, height;
    private final List<AbstractWidget> widgets = new ArrayList<>();

    protected Screen(Component title) {
        this.title = title;
    }

    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        clearWidgets();
        init();
    }

    protected void init() {
    }

    public Component getTitle() {
        return title;
    }

    public List<AbstractWidget> children() {
        return widgets;
    }

    protected void clearWidgets() {
        widgets.clear();
    }

    protected <T extends AbstractWidget> T addRenderableWidget(T widget) {
        widgets.add(widget);
        return widget;
    }

    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        widgets.forEach(w -> w.render(g, mouseX, mouseY, partialTick));
    }

    /**
     * Draws nothing here, unlike Minecraft, which draws the screen's darkened or menu background.
     */
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
    }

    // Over a copy: a click may rebuild the widgets.
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Sets no focus or dragging, unlike Minecraft, which focuses the widget that takes the
        // click.
        return List.copyOf(widgets).stream().anyMatch(w -> w.mouseClicked(mouseX, mouseY, button));
    }
}
