// Stand-in for Cobblemon's items: the red Pokédex, which the mod hands out.
package com.cobblemon.mod.common;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public final class CobblemonItems {
    public static void register() {
        Registry.register(BuiltInRegistries.ITEM, ResourceLocation.parse("cobblemon:pokedex_red"), new Item(new Item.Properties()));
    }
}
