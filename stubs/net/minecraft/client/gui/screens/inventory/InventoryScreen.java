// Stand-in for Minecraft's InventoryScreen: the player's inventory screen, named only as InventoryScreenMixin's target.
package net.minecraft.client.gui.screens.inventory;

public abstract class InventoryScreen {
}
