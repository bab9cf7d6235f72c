// Stand-in for Minecraft's Block.
package net.minecraft.world.level.block;

import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class Block extends BlockBehaviour implements ItemLike {
    public static final int UPDATE_CLIENTS = 2;
    public static final int UPDATE_KNOWN_SHAPE = 16;

    private final BlockState defaultState;
    Item item;

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        this.defaultState = new BlockState(this, Map.of());
    }

    public final BlockState defaultBlockState() {
        return defaultState;
    }

    /** Called when an entity walks onto this block. */
    public void stepOn(Level level, BlockPos pos, BlockState state, Entity entity) {
    }

    public boolean isAirBlock() {
        // Only Blocks.AIR is air here; in Minecraft cave air and void air are air too.
        return this == Blocks.AIR;
    }

    @Override
    public Item asItem() {
        return item != null ? item : Items.AIR;
    }

    public static void bindItem(Block block, Item item) {
        block.item = item;
    }
}
