// Stand-in for Minecraft's NarrationElementOutput: where a widget puts what the narrator reads; there is no narrator here.
package net.minecraft.client.gui.narration;

public interface NarrationElementOutput {
}
