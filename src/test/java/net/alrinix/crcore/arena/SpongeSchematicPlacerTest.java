package net.alrinix.crcore.arena;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.DataOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SpongeSchematicPlacerTest {
    private static final BlockPos ANCHOR = new BlockPos(10, 64, 10);

    @TempDir
    Path dir;

    /** 2 wide, 1 high, 2 long; cells in x, then z order: glowstone, air, cobblestone[facing=up], palette 200 (a two-byte varint). */
    private static CompoundTag schematic(boolean nested) {
        CompoundTag palette = new CompoundTag();
        palette.putInt("minecraft:air", 0);
        palette.putInt("minecraft:glowstone", 1);
        palette.putInt("minecraft:cobblestone[facing=up]", 2);
        palette.putInt("minecraft:sea_lantern", 200);
        byte[] data = {1, 0, 2, (byte) 0xC8, 0x01};
        CompoundTag schematic = new CompoundTag();
        schematic.putShort("Width", (short) 2);
        schematic.putShort("Height", (short) 1);
        schematic.putShort("Length", (short) 2);
        schematic.putIntArray("Offset", new int[] {1, 2, 3});
        if (nested) {
            CompoundTag blocks = new CompoundTag();
            blocks.put("Palette", palette);
            blocks.putByteArray("Data", data);
            schematic.put("Blocks", blocks);
            CompoundTag root = new CompoundTag();
            root.put("Schematic", schematic);
            return root;
        }
        schematic.put("Palette", palette);
        schematic.putByteArray("BlockData", data);
        return schematic;
    }

    private Path write(String name, boolean nested) throws Exception {
        Path file = dir.resolve(name);
        if (nested) {
            NbtIo.writeCompressed(schematic(true), file);
        } else {
            try (OutputStream out = Files.newOutputStream(file)) {
                NbtIo.write(schematic(false), new DataOutputStream(out));
            }
        }
        return file;
    }

    private void assertPlaced(Path file) {
        ServerLevel level = new MinecraftServer(dir.resolve("world")).overworld();
        BlockPos airCell = ANCHOR.offset(2, 2, 3);
        level.setBlock(airCell, Blocks.SMOOTH_STONE.defaultBlockState(), 2);

        assertTrue(SpongeSchematicPlacer.place(level, ANCHOR, file));
        assertEquals(Blocks.GLOWSTONE.defaultBlockState(), level.getBlockState(ANCHOR.offset(1, 2, 3)));
        assertTrue(level.getBlockState(airCell).is(Blocks.SMOOTH_STONE));
        assertEquals("minecraft:cobblestone[facing=up]", level.getBlockState(ANCHOR.offset(1, 2, 4)).toString());
        assertTrue(level.getBlockState(ANCHOR.offset(2, 2, 4)).is(Blocks.SEA_LANTERN));
    }

    @Test
    void nestedGzipLayoutIsPlacedAtAnchorPlusOffset() throws Exception {
        assertPlaced(write("nested.schem", true));
    }

    @Test
    void flatRawLayoutIsPlacedTheSameWay() throws Exception {
        assertPlaced(write("flat.schem", false));
    }

    @Test
    void clipBoxKeepsBlocksOutsideUntouched() throws Exception {
        Path file = write("clip.schem", true);
        ServerLevel level = new MinecraftServer(dir.resolve("world")).overworld();
        BoundingBox onlyFirstColumn = new BoundingBox(11, 0, 0, 11, 100, 100);
        assertTrue(SpongeSchematicPlacer.place(level, ANCHOR, file, onlyFirstColumn));
        assertTrue(level.getBlockState(ANCHOR.offset(1, 2, 3)).is(Blocks.GLOWSTONE));
        assertTrue(level.getBlockState(ANCHOR.offset(2, 2, 4)).isAir());

        BoundingBox elsewhere = new BoundingBox(0, 0, 0, 1, 1, 1);
        assertFalse(SpongeSchematicPlacer.place(level, ANCHOR, file, elsewhere));
    }

    @Test
    void metadataReportsSizeAndOffset() throws Exception {
        assertEquals(new SpongeSchematicPlacer.SchematicMetadata(2, 1, 2, 1, 2, 3),
                SpongeSchematicPlacer.metadata(write("meta.schem", false)));
        assertEquals(null, SpongeSchematicPlacer.metadata(dir.resolve("missing.schem")));
    }
}
