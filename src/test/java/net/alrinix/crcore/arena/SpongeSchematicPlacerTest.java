/*
 * Writes a tiny Sponge schematic in two layouts: one nested under Schematic and gzip-compressed,
 * the other flat and raw. It checks that SpongeSchematicPlacer places the schematic at anchor plus
 * the stored offset, leaves air cells untouched, honours a clip box, and reads the size and offset
 * back as metadata.
 */
package net.alrinix.crcore.arena;

import static org.junit.jupiter.api.Assertions.*;

import java.io.DataOutputStream;
import java.nio.file.*;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.*;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SpongeSchematicPlacerTest {
    private static final BlockPos ANCHOR = new BlockPos(10, 64, 10);

    @TempDir Path dir;

    /** 2 wide, 1 high, 2 long; cells in x, then z order: glowstone, air, cobblestone[facing=up], palette 200 (a two-byte varint). */
    private Path write(boolean nested) throws Exception {
        var palette = new CompoundTag();
        palette.putInt("minecraft:air", 0);
        palette.putInt("minecraft:glowstone", 1);
        palette.putInt("minecraft:cobblestone[facing=up]", 2);
        palette.putInt("minecraft:sea_lantern", 200);
        var schematic = new CompoundTag();
        // The flat layout keeps Palette and BlockData on the root, while the nested one keeps
        // Palette and Data in a Blocks compound.
        CompoundTag blocks = nested ? new CompoundTag() : schematic;
        schematic.putShort("Width", (short) 2);
        schematic.putShort("Height", (short) 1);
        schematic.putShort("Length", (short) 2);
        schematic.putIntArray("Offset", new int[] {1, 2, 3});
        blocks.put("Palette", palette);
        blocks.putByteArray(nested ? "Data" : "BlockData", new byte[] {1, 0, 2, (byte) 0xC8, 0x01});
        Path file = dir.resolve(nested + ".schem");
        if (nested) {
            schematic.put("Blocks", blocks);
            var root = new CompoundTag();
            root.put("Schematic", schematic);
            NbtIo.writeCompressed(root, file);
        } else {
            try (var out = new DataOutputStream(Files.newOutputStream(file))) {
                NbtIo.write(schematic, out);
            }
        }
        return file;
    }

    private ServerLevel level() {
        // Each call makes a fresh server, so each layout is placed into an untouched level.
        return new MinecraftServer(dir.resolve("world")).overworld();
    }

    @Test
    void nestedGzipAndFlatRawLayoutsArePlacedAtAnchorPlusOffset() throws Exception {
        for (boolean nested : new boolean[] {true, false}) {
            var level = level();
            // Cell x 1, z 0 holds air; with offset 1, 2, 3 it lands at anchor + (2, 2, 3), and the
            // smooth stone placed there must survive.
            var airCell = ANCHOR.offset(2, 2, 3);
            level.setBlock(airCell, Blocks.SMOOTH_STONE.defaultBlockState(), 2);
            assertTrue(SpongeSchematicPlacer.place(level, ANCHOR, write(nested)));
            assertEquals(Blocks.GLOWSTONE.defaultBlockState(), level.getBlockState(ANCHOR.offset(1, 2, 3)));
            assertTrue(level.getBlockState(airCell).is(Blocks.SMOOTH_STONE));
            // Cell x 0, z 1 is the third index, placed at anchor + (1, 2, 4), and its state text
            // is kept as written.
            assertEquals("minecraft:cobblestone[facing=up]", level.getBlockState(ANCHOR.offset(1, 2, 4)).toString());
            assertTrue(level.getBlockState(ANCHOR.offset(2, 2, 4)).is(Blocks.SEA_LANTERN));
        }
    }

    @Test
    void clipBoxKeepsBlocksOutsideUntouched() throws Exception {
        Path file = write(true);
        var level = level();
        // Anchor x 10 plus offset x 1 puts the first column at x 11, the only x the box allows, so
        // the sea lantern at x 12 is never placed.
        assertTrue(SpongeSchematicPlacer.place(level, ANCHOR, file, new BoundingBox(11, 0, 0, 11, 100, 100)));
        assertTrue(level.getBlockState(ANCHOR.offset(1, 2, 3)).is(Blocks.GLOWSTONE));
        assertTrue(level.getBlockState(ANCHOR.offset(2, 2, 4)).isAir());
        // A box that contains none of the cells makes place report false.
        assertFalse(SpongeSchematicPlacer.place(level, ANCHOR, file, new BoundingBox(0, 0, 0, 1, 1, 1)));
    }

    @Test
    void metadataReportsSizeAndOffset() throws Exception {
        // Metadata holds width, height and length, then the offset; a missing file gives null
        // rather than an exception.
        assertEquals(new SpongeSchematicPlacer.SchematicMetadata(2, 1, 2, 1, 2, 3), SpongeSchematicPlacer.metadata(write(false)));
        assertNull(SpongeSchematicPlacer.metadata(dir.resolve("missing.schem")));
    }
}
