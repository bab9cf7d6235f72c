// Stand-in for Minecraft's ChatFormatting: the chat colours and styles.
package net.minecraft;

public enum ChatFormatting {
    BLACK, DARK_GRAY, GRAY, WHITE, RED, GREEN, YELLOW, GOLD, AQUA, BOLD(true), ITALIC(true);

    private final boolean format;

    ChatFormatting() {
        this(false);
    }

    ChatFormatting(boolean format) {
        this.format = format;
    }

    public boolean isFormat() {
        return format;
    }
}
