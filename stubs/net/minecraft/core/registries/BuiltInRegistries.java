// Stand-in for Minecraft's BuiltInRegistries: the game's static registries, filled with the vanilla entries the mod uses.
package net.minecraft.core.registries;

import java.util.List;
import net.minecraft.core.DefaultedRegistry;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/**
 * Only these four registries exist here, so the game's other registries have no entry.
 */
public final class BuiltInRegistries {
    private static final ResourceLocation AIR = ResourceLocation.withDefaultNamespace("air");
    public static final DefaultedRegistry<Block> BLOCK = new MappedRegistry<>(Registries.BLOCK, AIR);
    public static final DefaultedRegistry<Item> ITEM = new MappedRegistry<>(Registries.ITEM, AIR);
    public static final Registry<MenuType<?>> MENU = new MappedRegistry<>(Registries.MENU, null);
    public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB = new MappedRegistry<>(Registries.CREATIVE_MODE_TAB, null);
    private static final List<Registry<?>> ALL = List.of(BLOCK, ITEM, MENU, CREATIVE_MODE_TAB);

    static {
        Blocks.bootstrap();
        Items.bootstrap();
    }

    private BuiltInRegistries() {
    }

    /** The registry stored under the key, or null. */
    @SuppressWarnings("unchecked")
    public static <T> Registry<T> byKey(ResourceKey<? extends Registry<? extends T>> key) {
        // Matches by identity among these four registries only, so any other key,
        // Registries.DIMENSION included, gives null.
        for (Registry<?> registry : ALL) {
            if (registry.key() == key) return (Registry<T>) registry;
        }
        return null;
    }
}
