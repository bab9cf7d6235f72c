/*
 * Registers one creative mode tab in the cobblemonrealms namespace through a NeoForge deferred
 * register. The tab uses the realms coin as its icon and lists the two arena block items and four
 * items. CREATIVE_TABS has to be registered on the mod event bus for the tab to exist.
 */
package net.alrinix.crcore.neoforge;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class CRCreativeTabsNeoForge {

    private CRCreativeTabsNeoForge() {}

    public static final DeferredRegister<CreativeModeTab> CREATIVE_TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "cobblemonrealms");

    /**
     * The supplier resolves only after registry registration has run, and the icon lambda looks up
     * the coin only when the icon is first needed.
     */
    public static final Supplier<CreativeModeTab> CRCORE_TAB =
            CREATIVE_TABS.register("crcore", () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.cobblemonrealms.crcore"))
                    .icon(() -> new ItemStack(CRItemsNeoForge.REALMS_COIN.get()))
                    .displayItems((params, output) -> {
                        // Items appear in the tab in the order they are accepted here.
                        output.accept(CRBlocksNeoForge.ARENA_ENTRY_BLOCK_ITEM.get());
                        output.accept(CRBlocksNeoForge.ARENA_EXIT_BLOCK_ITEM.get());
                        output.accept(CRItemsNeoForge.REALMS_COIN.get());
                        output.accept(CRItemsNeoForge.CORRUPTED_REALMS_COIN.get());
                        output.accept(CRItemsNeoForge.COOLEST_GLASSES.get());
                        output.accept(CRItemsNeoForge.RAM_HORNS.get());
                    })
                    .build());
}
