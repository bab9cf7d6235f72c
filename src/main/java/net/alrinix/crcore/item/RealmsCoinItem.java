/*
 * Plain item; adds no behaviour to Item and only passes properties.
 */
package net.alrinix.crcore.item;

import net.minecraft.world.item.Item;

public class RealmsCoinItem extends Item {
    public RealmsCoinItem(Item.Properties properties) {
        super(properties);
    }
}
