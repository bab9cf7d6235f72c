// Stand-in for Minecraft's client: its font and open screen, 960x540 (1080p at GUI scale 2); no integrated server.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    public final Font font = new Font();
    public Screen screen;

    public static Minecraft getInstance() { return INSTANCE; }

    public void setScreen(Screen next) {
        screen = next;
        if (next != null) next.init(this, 960, 540);
    }
}
