// Stand-in for Minecraft's Font: no glyphs; a line is 9 pixels high.
package net.minecraft.client.gui;

public class Font {
    public final int lineHeight = 9;
}
