/*
 * A clickable tab that carries no label text: pressing it runs the supplied callback, and drawing
 * it only blits the given sprite at 16x16, centred in the button's bounds.
 */
package net.alrinix.crcore.client.wallet;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/** A dock tab beside the inventory showing a currency's 16x16 icon sprite. */
public final class CurrencyDockButton extends AbstractButton {
    private final ResourceLocation icon;
    private final Runnable action;

    public CurrencyDockButton(int x, int y, int width, int height, ResourceLocation icon, Runnable action) {
        super(x, y, width, height, Component.empty());
        this.icon = icon;
        this.action = action;
    }

    @Override
    public void onPress() {
        action.run();
    }

    @Override
    protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Centres the 16x16 sprite with integer division; a 32x32 button gives an offset of (32 -
        // 16) / 2 = 8 on each axis, and a 21-wide button gives (21 - 16) / 2 = 2, rounding down.
        g.blitSprite(icon, getX() + (getWidth() - 16) / 2, getY() + (getHeight() - 16) / 2, 16, 16);
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        defaultButtonNarrationText(output);
    }
}
