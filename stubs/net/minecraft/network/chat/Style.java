// Stand-in for Minecraft's Style: the formatting of a text component; only its click event is read here.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public final class Style {
    public static final Style EMPTY = new Style(null);
    private final ClickEvent clickEvent;

    private Style(ClickEvent clickEvent) {
        this.clickEvent = clickEvent;
    }

    public ClickEvent getClickEvent() {
        return clickEvent;
    }

    public Style withClickEvent(ClickEvent clickEvent) {
        return new Style(clickEvent);
    }

    // Colours, bold and italic only change how a client draws the text, which nothing here does.
    public Style withBold(Boolean bold) {
        return this;
    }

    public Style applyFormat(ChatFormatting format) {
        return this;
    }
}
