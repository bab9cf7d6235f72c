package net.alrinix.crcore.client.wallet;

import java.util.List;

import net.alrinix.crcore.command.WalletAdminCommands;
import net.alrinix.crcore.currency.CurrencyType;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** A 140x30 panel (fits "Corrupted Realms Coins") with a currency's name and balance. */
public final class WalletPopup {
    /**
     * Defaults to REALMS, so getType has a value before the first show.
     */
    private CurrencyType type = CurrencyType.REALMS;
    private int x, y;
    private boolean visible;

    /** The anchor lies 5 pixels into the 32-pixel dock buttons, so the panel is drawn right beside them. */
    public void show(CurrencyType type, int x, int y) {
        this.type = type;
        this.x = x + 28;
        this.y = y;
        visible = true;
    }

    public void hide() {
        visible = false;
    }

    public boolean isVisible() {
        return visible;
    }

    public CurrencyType getType() {
        return type;
    }

    public boolean isInside(int mouseX, int mouseY) {
        // The right and bottom edges are exclusive, matching the fill in render, so a click at x +
        // 140 is outside. A hidden panel never counts as inside.
        return visible && mouseX >= x && mouseY >= y && mouseX < x + 140 && mouseY < y + 30;
    }

    /** The panel has no controls, but takes a click on it so the slots beneath never see it. */
    public boolean mouseClicked(int mouseX, int mouseY, int button) {
        return isInside(mouseX, mouseY);
    }

    public void render(GuiGraphics g, Font font, int mouseX, int mouseY) {
        boolean realms = type == CurrencyType.REALMS;
        g.fill(x, y, x + 140, y + 30, 0xE0101010);
        g.drawString(font, Component.translatable(WalletAdminCommands.currencyNameKey(type)), x + 5, y + 5, 0xFFAA00);
        // The balance line sits one line height plus 2 pixels below the name. It shows the last
        // synced value, not a live one.
        g.drawString(font, Component.literal("" + (realms ? WalletClientState.realmsBalance : WalletClientState.corruptedBalance)),
                x + 5, y + 7 + font.lineHeight, 0xFFFFFF);
    }

    /**
     * Takes the balance as an argument rather than reading WalletClientState. The key receives it
     * as its only format argument.
     */
    public static void renderBalanceTooltip(GuiGraphics g, Font font, int mouseX, int mouseY, CurrencyType type, long balance) {
        String key = type == CurrencyType.REALMS ? "crcore.wallet.realms" : "crcore.wallet.corrupted";
        g.renderTooltip(font, List.of(Component.translatable(key, balance).getVisualOrderText()), mouseX, mouseY);
    }
}
