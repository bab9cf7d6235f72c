// Stand-in for Minecraft's BlockItem: the item form of a block.
package net.minecraft.world.item;

import net.minecraft.world.level.block.Block;

public class BlockItem extends Item {
    /**
     * The block is not kept here, though Minecraft's BlockItem stores it for getBlock.
     */
    public BlockItem(Block block, Item.Properties properties) {
        super(properties);
        Block.bindItem(block, this);
    }
}
