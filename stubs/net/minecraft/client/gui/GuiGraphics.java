// Stand-in for Minecraft's GuiGraphics: draws nothing; records each text, tooltip line and sprite drawn, in order.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;

public class GuiGraphics {
    public final List<String> drawn = new ArrayList<>();

    public void drawCenteredString(Font font, Component text, int x, int y, int color) { drawn.add(text.getString()); }
    public void drawString(Font font, Component text, int x, int y, int color) { drawn.add(text.getString()); }
    public void renderTooltip(Font font, List<FormattedCharSequence> lines, int x, int y) { lines.forEach(l -> drawn.add(l.text())); }
    public void blitSprite(ResourceLocation sprite, int x, int y, int width, int height) { drawn.add(sprite.toString()); }
    public void fill(int x1, int y1, int x2, int y2, int color) { }
}
