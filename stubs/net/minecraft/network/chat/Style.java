// Stand-in for Minecraft's Style: colour and formatting of a text component.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public final class Style {
    public static final Style EMPTY = new Style(null, null, null, null);
    private final ChatFormatting color;
    private final Boolean bold;
    private final Boolean italic;
    private final ClickEvent clickEvent;

    private Style(ChatFormatting color, Boolean bold, Boolean italic, ClickEvent clickEvent) {
        this.color = color;
        this.bold = bold;
        this.italic = italic;
        this.clickEvent = clickEvent;
    }

    public ClickEvent getClickEvent() {
        return clickEvent;
    }

    public Style withClickEvent(ClickEvent clickEvent) {
        return new Style(color, bold, italic, clickEvent);
    }

    public ChatFormatting getColor() {
        return color;
    }

    public boolean isBold() {
        return Boolean.TRUE.equals(bold);
    }

    public Style withBold(Boolean bold) {
        return new Style(color, bold, italic, clickEvent);
    }

    public Style withItalic(Boolean italic) {
        return new Style(color, bold, italic, clickEvent);
    }

    public Style applyFormat(ChatFormatting format) {
        if (format == ChatFormatting.BOLD) return withBold(true);
        if (format == ChatFormatting.ITALIC) return withItalic(true);
        return new Style(format, bold, italic, clickEvent);
    }
}
