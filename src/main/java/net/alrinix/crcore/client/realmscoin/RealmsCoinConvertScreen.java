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
        imageHeight = 133;
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        g.drawString(font, title, leftPos + 8, topPos + 6, 0x404040);
    }
}
