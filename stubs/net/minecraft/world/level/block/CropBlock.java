// Stand-in for Minecraft's CropBlock: grows from age 0 to 7.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;

public class CropBlock extends Block {
    public CropBlock(Properties properties) {
        super(properties);
    }

    public boolean isMaxAge(BlockState state) {
        return state.getValue("age") >= 7;
    }
}
