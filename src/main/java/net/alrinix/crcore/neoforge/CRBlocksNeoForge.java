/*
 * Declares deferred registrations for two blocks in the cobblemonrealms namespace and a BlockItem
 * for each, added to the item register in CRItemsNeoForge. Both registers must be attached to the
 * mod event bus for these entries to exist.
 */
package net.alrinix.crcore.neoforge;

import java.util.function.Supplier;

import net.alrinix.crcore.arena.block.ArenaEntryBlock;
import net.alrinix.crcore.arena.block.ArenaExitBlock;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.neoforge.registries.DeferredRegister;

/** The arena entry and exit blocks; their items are registered with the mod's other items. */
public final class CRBlocksNeoForge {

    private CRBlocksNeoForge() {}

    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(Registries.BLOCK, "cobblemonrealms");

    public static final Supplier<Block> ARENA_ENTRY_BLOCK =
            BLOCKS.register("arena_entry_block", () -> new ArenaEntryBlock(BlockBehaviour.Properties.of()));

    public static final Supplier<Block> ARENA_EXIT_BLOCK =
            BLOCKS.register("arena_exit_block", () -> new ArenaExitBlock(BlockBehaviour.Properties.of()));

    /**
     * The block supplier is read inside the item factory, which runs during item registration
     * after blocks are registered. Reading it when this class loads would find no block yet.
     */
    public static final Supplier<Item> ARENA_ENTRY_BLOCK_ITEM =
            CRItemsNeoForge.ITEMS.register("arena_entry_block", () -> new BlockItem(ARENA_ENTRY_BLOCK.get(), new Item.Properties()));

    public static final Supplier<Item> ARENA_EXIT_BLOCK_ITEM =
            CRItemsNeoForge.ITEMS.register("arena_exit_block", () -> new BlockItem(ARENA_EXIT_BLOCK.get(), new Item.Properties()));
}
