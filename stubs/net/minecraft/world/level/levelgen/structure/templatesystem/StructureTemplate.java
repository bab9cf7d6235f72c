// Stand-in for Minecraft's StructureTemplate: blocks read from a structure .nbt file (palette + positions), placed unrotated.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class StructureTemplate {
    private record Placed(BlockPos offset, BlockState state) {
    }

    private final List<Placed> blocks = new ArrayList<>();

    /** Reads "palette" (Name + Properties) and "blocks" (pos + state index); unknown blocks are skipped. */
    public void load(CompoundTag tag) {
        ListTag palette = tag.getList("palette", Tag.TAG_COMPOUND);
        BlockState[] states = new BlockState[palette.size()];
        for (int i = 0; i < states.length; i++) {
            CompoundTag entry = palette.getCompound(i);
            ResourceLocation id = ResourceLocation.tryParse(entry.getString("Name"));
            // An unregistered name leaves null here, so its blocks are skipped; Minecraft reads
            // such an entry as air.
            BlockState state = id == null ? null : BuiltInRegistries.BLOCK.getOptional(id).map(Block::defaultBlockState).orElse(null);
            CompoundTag properties = entry.getCompound("Properties");
            for (String key : state == null ? Set.<String>of() : properties.getAllKeys()) {
                // Any property is taken as written here; Minecraft skips names the block doesn't
                // define.
                state = state.withPropertyValue(key, properties.getString(key));
            }
            states[i] = state;
        }
        ListTag list = tag.getList("blocks", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag block = list.getCompound(i);
            int[] pos = block.getList("pos", Tag.TAG_INT).stream().mapToInt(t -> ((IntTag) t).getAsInt()).toArray();
            int state = block.getInt("state");
            if (pos.length == 3 && state >= 0 && state < states.length && states[state] != null) {
                blocks.add(new Placed(new BlockPos(pos[0], pos[1], pos[2]), states[state]));
            }
        }
    }

    /** Places every block at pos + offset inside the settings' box; false when nothing was placed. */
    public boolean placeInWorld(ServerLevelAccessor level, BlockPos pos, BlockPos pivot, StructurePlaceSettings settings,
                                RandomSource random, int flags) {
        boolean placed = false;
        for (Placed block : blocks) {
            // Offsets are added unrotated and pivot and random go unused; Minecraft transforms
            // positions by the settings' mirror and rotation.
            BlockPos target = pos.offset(block.offset());
            if (settings.getBoundingBox().isInside(target)) {
                level.setBlock(target, block.state(), flags);
                placed = true;
            }
        }
        return placed;
    }
}
