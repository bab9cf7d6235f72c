// Stand-in for Minecraft's Items: the vanilla items the mod and its stand-ins name, registered in BuiltInRegistries.ITEM.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.food.FoodProperties;

public final class Items {
    /**
     * AIR is a plain registered Item here; in Minecraft it is the item form of the air block.
     */
    public static final Item AIR = register("air");
    public static final Item APPLE = register("apple", new Item.Properties().food(new FoodProperties(4, 2.4F)));
    public static final Item BREAD = register("bread", new Item.Properties().food(new FoodProperties(5, 6.0F)));
    public static final Item DIAMOND = register("diamond");
    public static final Item GLASS_PANE = register("glass_pane");
    public static final Item IRON_NUGGET = register("iron_nugget");
    public static final Item BONE = register("bone");
    public static final Item LEATHER = register("leather");

    private Items() {
    }

    public static void bootstrap() {
    }

    private static Item register(String name) {
        return register(name, new Item.Properties());
    }

    private static Item register(String name, Item.Properties properties) {
        return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(name), new Item(properties));
    }
}
