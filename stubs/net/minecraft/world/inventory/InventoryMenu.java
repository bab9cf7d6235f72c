// Stand-in for Minecraft's InventoryMenu: the player inventory's menu.
package net.minecraft.world.inventory;

public class InventoryMenu {
}
