// Stand-in for the PokeBadges mod's items: the badge box, which the mod hands out.
package com.pokebadges;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public final class PokeBadgesItems {
    public static void register() {
        Registry.register(BuiltInRegistries.ITEM, ResourceLocation.parse("pokebadges:badge_box"), new Item(new Item.Properties()));
    }
}
