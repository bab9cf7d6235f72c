/*
 * Plain item; adds no behaviour to Item and only passes properties.
 */
package net.alrinix.crcore.item;

import net.minecraft.world.item.Item;

public class CoolestGlassesItem extends Item {
    public CoolestGlassesItem(Item.Properties properties) {
        super(properties);
    }
}
