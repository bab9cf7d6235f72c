/*
 * Registers the realmscoin_convert menu type, whose factory RealmsCoinConvertMenu::new builds the
 * client's copy of the menu from a container id and an inventory.
 */
package net.alrinix.crcore.neoforge;

import java.util.function.Supplier;

import net.alrinix.crcore.realmscoin.RealmsCoinConvertMenu;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.registries.DeferredRegister;

/** The coin conversion menu type. */
public final class RealmsCoinNeoForge {

    private RealmsCoinNeoForge() {}

    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(Registries.MENU, "cobblemonrealms");

    /**
     * VANILLA_SET means the menu needs no extra feature flag to be enabled.
     */
    public static final Supplier<MenuType<RealmsCoinConvertMenu>> REALMSCOIN_CONVERT =
            MENUS.register("realmscoin_convert", () -> new MenuType<>(RealmsCoinConvertMenu::new, FeatureFlags.VANILLA_SET));
}
