package net.alrinix.crcore.client.realmscoin;

import net.alrinix.crcore.realmscoin.RealmsCoinConvertMenu;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/** The coin conversion menu: one row of slots above the player's inventory, under its title. */
public class RealmsCoinConvertScreen extends AbstractContainerScreen<RealmsCoinConvertMenu> {
    public RealmsCoinConvertScreen(RealmsCoinConvertMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        // Shorter than the container default so the panel fits a single slot row.
        imageHeight = 132;
        // The "Inventory" label row follows the shorter panel, above the player's slots.
        inventoryLabelY = imageHeight - 94;
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        // A flat grey fill stands in for a background texture.
        g.fill(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, 0xFFC6C6C6);
    }
}
