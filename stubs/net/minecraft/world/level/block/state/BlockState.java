// Stand-in for Minecraft's BlockState.
package net.minecraft.world.level.block.state;

import java.util.Map;
import net.minecraft.world.level.block.Block;

public class BlockState extends BlockBehaviour.BlockStateBase {
    /**
     * Properties are plain name-to-string pairs here, not Minecraft's typed Property values.
     */
    public BlockState(Block block, Map<String, String> values) {
        super(block, values);
    }
}
