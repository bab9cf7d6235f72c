// Stand-in for Minecraft's ChatFormatting: the chat colours and styles.
package net.minecraft;

public enum ChatFormatting {
    GRAY, WHITE, RED, GREEN, YELLOW, GOLD, ITALIC
}
