// Stand-in for Minecraft's Recipe: something crafted into a result.
package net.minecraft.world.item.crafting;

public interface Recipe<T> {
}
