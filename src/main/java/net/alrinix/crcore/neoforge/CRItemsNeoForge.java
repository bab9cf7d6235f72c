/*
 * Registers four items in the cobblemonrealms namespace. The glasses and horns stack to 1, while
 * both coins stack to 64 and share RealmsCoinItem, so only their registry paths tell them apart.
 */
package net.alrinix.crcore.neoforge;

import java.util.function.Supplier;

import net.alrinix.crcore.item.CoolestGlassesItem;
import net.alrinix.crcore.item.RamHornsItem;
import net.alrinix.crcore.item.RealmsCoinItem;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class CRItemsNeoForge {

    private CRItemsNeoForge() {}

    public static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems("cobblemonrealms");

    /**
     * The registry path is used exactly as written, so models and language keys for this item must
     * use the same path.
     */
    public static final Supplier<Item> COOLEST_GLASSES =
            ITEMS.register("1coolest_glasses", () -> new CoolestGlassesItem(new Item.Properties().stacksTo(1)));

    public static final Supplier<Item> RAM_HORNS =
            ITEMS.register("ram_horns", () -> new RamHornsItem(new Item.Properties().stacksTo(1)));

    public static final Supplier<Item> REALMS_COIN =
            ITEMS.register("realms_coin", () -> new RealmsCoinItem(new Item.Properties().stacksTo(64)));

    public static final Supplier<Item> CORRUPTED_REALMS_COIN =
            ITEMS.register("corrupted_realms_coin", () -> new RealmsCoinItem(new Item.Properties().stacksTo(64)));
}
