/*
 * Loads Sponge-style schematic NBT from a classpath resource or a file on disk, decodes it once
 * into dimensions, an offset, palette strings and one palette index per block, and caches the
 * result per source. Placement walks every cell and maps its index through a block-state palette
 * that is parsed against the level's block registry on first use. It then writes non-air states at
 * anchor plus offset plus cell position, optionally clipped to a box. The public methods catch
 * load failures, log them, and report false or null instead of throwing. Metadata calls go through
 * the same caches, so asking for dimensions first lets the later placement reuse the decoded data.
 */
package net.alrinix.crcore.arena;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.logging.LogUtils;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.commands.arguments.blocks.BlockStateParser;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

import org.slf4j.Logger;

public final class SpongeSchematicPlacer {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * The change is sent to clients and neighbour shape updates are skipped, so blocks land
     * exactly as stored without reacting to each other.
     */
    private static final int PLACEMENT_FLAGS = Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE;
    /**
     * First two bytes of every gzip stream; readSchematic compares the unsigned values of the
     * leading bytes against them.
     */
    private static final int GZIP_HEADER_FIRST = 0x1F;
    private static final int GZIP_HEADER_SECOND = 0x8B;
    /**
     * Decoded schematics keyed by classpath resource path and shared by place and metadata. A
     * loader that returns null leaves no entry, so a missing or undecodable resource is tried
     * again on the next call.
     */
    private static final Map<String, DecodedSchematic> SCHEMATIC_CACHE = new ConcurrentHashMap<>();
    /**
     * Decoded schematics keyed by absolute, normalised file path, so relative and absolute
     * spellings of one file share an entry; once decoded, an entry stays for the life of the map.
     */
    private static final Map<String, DecodedSchematic> FILE_SCHEMATIC_CACHE = new ConcurrentHashMap<>();

    private SpongeSchematicPlacer() {
    }

    /**
     * Places a classpath schematic with no clipping; see the four-argument overload.
     */
    public static boolean place(ServerLevel level, BlockPos anchor, String resourcePath) {
        return place(level, anchor, resourcePath, null);
    }

    /**
     * Returns true only when at least one non-air block fell inside the clip box, or anywhere when
     * clipBox is null. Blank paths, missing or undecodable resources and any runtime failure
     * during load or placement yield false; a runtime failure also logs a warning first.
     */
    public static boolean place(ServerLevel level, BlockPos anchor, String resourcePath, BoundingBox clipBox) {
        if (resourcePath == null || resourcePath.isBlank()) {
            return false;
        }

        try {
            // computeIfAbsent decodes at most once per path; an exception thrown inside it reaches
            // the catch below and caches nothing.
            DecodedSchematic schematic = SCHEMATIC_CACHE.computeIfAbsent(resourcePath, SpongeSchematicPlacer::loadDecodedSchematic);
            if (schematic == null) {
                return false;
            }

            return placeSchematic(level, anchor, schematic, clipBox);
        } catch (RuntimeException exception) {
            LOGGER.warn("[CRCore] Failed to load arena schematic resource {}", resourcePath, exception);
            return false;
        }
    }

    public static boolean place(ServerLevel level, BlockPos anchor, Path schematicPath) {
        return place(level, anchor, schematicPath, null);
    }

    /**
     * Same contract as the resource overload, but the path must name an existing regular file;
     * directories and absent paths return false without logging.
     */
    public static boolean place(ServerLevel level, BlockPos anchor, Path schematicPath, BoundingBox clipBox) {
        if (schematicPath == null) {
            return false;
        }

        try {
            if (!Files.exists(schematicPath) || !Files.isRegularFile(schematicPath)) {
                return false;
            }

            DecodedSchematic schematic = loadDecodedSchematic(schematicPath);
            if (schematic == null) {
                return false;
            }

            return placeSchematic(level, anchor, schematic, clipBox);
        } catch (RuntimeException | IOException exception) {
            LOGGER.warn("[CRCore] Failed to load arena schematic file {}", schematicPath, exception);
            return false;
        }
    }

    /**
     * Returns dimensions and offset without touching a level; yields null for blank paths, missing
     * or undecodable resources, or load errors. It fills the same cache that place uses.
     */
    public static SchematicMetadata metadata(String resourcePath) {
        if (resourcePath == null || resourcePath.isBlank()) {
            return null;
        }

        try {
            DecodedSchematic schematic = SCHEMATIC_CACHE.computeIfAbsent(resourcePath, SpongeSchematicPlacer::loadDecodedSchematic);
            return schematic != null ? schematic.metadata() : null;
        } catch (RuntimeException exception) {
            LOGGER.warn("[CRCore] Failed to load arena schematic metadata {}", resourcePath, exception);
            return null;
        }
    }

    /**
     * File counterpart of metadata(String), with the same existence checks as place(Path).
     */
    public static SchematicMetadata metadata(Path schematicPath) {
        if (schematicPath == null) {
            return null;
        }

        try {
            if (!Files.exists(schematicPath) || !Files.isRegularFile(schematicPath)) {
                return null;
            }

            DecodedSchematic schematic = loadDecodedSchematic(schematicPath);
            return schematic != null ? schematic.metadata() : null;
        } catch (RuntimeException | IOException exception) {
            LOGGER.warn("[CRCore] Failed to load arena schematic metadata file {}", schematicPath, exception);
            return null;
        }
    }

    /**
     * Returns null when the class loader finds nothing at the path. IO errors are rethrown
     * unchecked because the computeIfAbsent function cannot throw checked exceptions.
     */
    private static DecodedSchematic loadDecodedSchematic(String resourcePath) {
        try (InputStream stream = SpongeSchematicPlacer.class.getClassLoader().getResourceAsStream(resourcePath)) {
            if (stream == null) {
                return null;
            }

            return loadDecodedSchematic(stream, resourcePath);
        } catch (IOException exception) {
            throw new RuntimeException(exception);
        }
    }

    /**
     * Wraps IOException in RuntimeException for the same computeIfAbsent reason; the public
     * callers catch both kinds.
     */
    private static DecodedSchematic loadDecodedSchematic(Path schematicPath) throws IOException {
        String cacheKey = schematicPath.toAbsolutePath().normalize().toString();
        return FILE_SCHEMATIC_CACHE.computeIfAbsent(cacheKey, key -> {
            try (InputStream stream = Files.newInputStream(schematicPath)) {
                return loadDecodedSchematic(stream, key);
            } catch (IOException exception) {
                throw new RuntimeException(exception);
            }
        });
    }

    /**
     * Reads the whole stream into memory first so readSchematic can inspect the header; identifier
     * is used only in the warning.
     */
    private static DecodedSchematic loadDecodedSchematic(InputStream stream, String identifier) throws IOException {
        byte[] bytes = stream.readAllBytes();
        CompoundTag schematic = readSchematic(bytes);
        if (schematic == null) {
            LOGGER.warn("[CRCore] Failed to decode arena schematic resource {}", identifier);
            return null;
        }

        return decodeSchematic(schematic);
    }

    private static CompoundTag readSchematic(byte[] bytes) throws IOException {
        // Gzip magic bytes decide between compressed and raw NBT
        if (bytes.length >= 2 && (bytes[0] & 0xFF) == GZIP_HEADER_FIRST && (bytes[1] & 0xFF) == GZIP_HEADER_SECOND) {
            try (ByteArrayInputStream stream = new ByteArrayInputStream(bytes)) {
                // NbtIo reads the tag tree here with NbtAccounter.unlimitedHeap, so no byte budget
                // applies.
                return NbtIo.readCompressed(stream, NbtAccounter.unlimitedHeap());
            }
        }

        // Anything without the gzip header is handed to NbtIo.read as uncompressed NBT.
        try (DataInputStream stream = new DataInputStream(new ByteArrayInputStream(bytes))) {
            return NbtIo.read(stream, NbtAccounter.unlimitedHeap());
        }
    }

    /**
     * Accepts the nested layout, where a Schematic compound holds a Blocks compound with Palette
     * and Data, and the flat layout, with Palette and BlockData at the top. Each lookup falls back
     * to the enclosing compound when the wrapper is absent.
     */
    private static DecodedSchematic decodeSchematic(CompoundTag root) {
        CompoundTag schematic = root.contains("Schematic", Tag.TAG_COMPOUND) ? root.getCompound("Schematic") : root;
        CompoundTag blocks = schematic.contains("Blocks", Tag.TAG_COMPOUND) ? schematic.getCompound("Blocks") : schematic;
        CompoundTag palette = blocks.getCompound("Palette");
        byte[] blockData = blocks.contains("Data", Tag.TAG_BYTE_ARRAY)
            ? blocks.getByteArray("Data")
            : schematic.getByteArray("BlockData");
        // A schematic with no palette or no block data is rejected with null, which callers report
        // as a failed load.
        if (palette.isEmpty() || blockData.length == 0) {
            LOGGER.warn("[CRCore] Arena schematic is missing palette or block data");
            return null;
        }

        // Dimensions are stored as signed shorts and read unsigned, so a stored -1 becomes 65535;
        // after this conversion only zero can fail the check below.
        int width = Short.toUnsignedInt(schematic.getShort("Width"));
        int height = Short.toUnsignedInt(schematic.getShort("Height"));
        int length = Short.toUnsignedInt(schematic.getShort("Length"));
        if (width <= 0 || height <= 0 || length <= 0) {
            return null;
        }

        // A missing or too-short Offset falls back to zeros, so metadata and placement can always
        // read three components.
        int[] offset = schematic.contains("Offset", Tag.TAG_INT_ARRAY)
            ? schematic.getIntArray("Offset")
            : new int[] {0, 0, 0};
        if (offset.length < 3) {
            offset = new int[] {0, 0, 0};
        }

        // The array length covers both the entry count and the highest index, so sparse palettes
        // fit: {air:0, stone:5} gives length 6, with slots 1 to 4 left null, which placement
        // skips. Negative indices are dropped.
        int paletteSize = palette.size();
        String[] paletteEntries = new String[Math.max(paletteSize, findPaletteMax(palette) + 1)];
        for (String key : palette.getAllKeys()) {
            int index = palette.getInt(key);
            if (index >= 0 && index < paletteEntries.length) {
                paletteEntries[index] = key;
            }
        }

        // Cells missing from the data are padded with zeros and so take palette index 0; a 2x2x2
        // schematic that decodes 5 values gets 3 trailing zeros. Values beyond the volume are kept
        // but never read.
        int[] decoded = decodeVarInts(blockData);
        int expectedSize = width * height * length;
        if (decoded.length < expectedSize) {
            decoded = Arrays.copyOf(decoded, expectedSize);
        }

        return new DecodedSchematic(width, height, length, offset, paletteEntries, decoded);
    }

    /**
     * The cell index runs x fastest, then z, then y: with width 3 and length 4, the cell x=1, y=1,
     * z=2 gives 1 + 2*3 + 1*12 = 19. Air is skipped rather than written, so existing blocks at air
     * cells are left as they are.
     */
    private static boolean placeSchematic(ServerLevel level, BlockPos anchor, DecodedSchematic schematic, BoundingBox clipBox) {
        ParsedPalette parsedPalette = schematic.parsedPalette(level);
        BlockState[] states = parsedPalette.states();

        int validBlocks = 0;
        for (int y = 0; y < schematic.height; y++) {
            for (int z = 0; z < schematic.length; z++) {
                for (int x = 0; x < schematic.width; x++) {
                    int index = x + (z * schematic.width) + (y * schematic.width * schematic.length);
                    if (index < 0 || index >= schematic.decoded.length) {
                        continue;
                    }

                    int paletteIndex = schematic.decoded[index];
                    if (paletteIndex < 0 || paletteIndex >= states.length) {
                        continue;
                    }

                    BlockState state = states[paletteIndex];
                    if (state == null || state.isAir()) {
                        continue;
                    }

                    // The world position is anchor plus stored offset plus cell, and clipping
                    // tests this final position.
                    BlockPos worldPos = anchor.offset(x + schematic.offset[0], y + schematic.offset[1], z + schematic.offset[2]);
                    if (clipBox != null && !clipBox.isInside(worldPos)) {
                        continue;
                    }

                    // A block counts even when the world already holds this state, so re-placing
                    // an identical build still returns true; only the write is skipped when the
                    // states match.
                    validBlocks++;
                    if (!level.getBlockState(worldPos).equals(state)) {
                        level.setBlock(worldPos, state, PLACEMENT_FLAGS);
                    }
                }
            }
        }

        return validBlocks > 0;
    }

    /**
     * Decoded form of one schematic, shared through the caches across threads; only the parsed
     * palette is set after construction.
     */
    private static final class DecodedSchematic {
        private final int width;
        private final int height;
        private final int length;
        private final int[] offset;
        private final String[] paletteEntries;
        private final int[] decoded;
        /**
         * Written once under the instance lock and read without it; volatile makes the published
         * palette visible to other threads.
         */
        private volatile ParsedPalette parsedPalette;

        private DecodedSchematic(int width, int height, int length, int[] offset, String[] paletteEntries, int[] decoded) {
            this.width = width;
            this.height = height;
            this.length = length;
            this.offset = offset;
            this.paletteEntries = paletteEntries;
            this.decoded = decoded;
        }

        private SchematicMetadata metadata() {
            return new SchematicMetadata(width, height, length, offset[0], offset[1], offset[2]);
        }

        /**
         * Double-checked initialisation: the palette is parsed against the first level passed in
         * and reused for every later level.
         */
        private ParsedPalette parsedPalette(ServerLevel level) {
            ParsedPalette cached = this.parsedPalette;
            if (cached != null) {
                return cached;
            }

            synchronized (this) {
                if (this.parsedPalette == null) {
                    this.parsedPalette = parsePalette(level);
                }
            }

            return this.parsedPalette;
        }

        /**
         * Each slot holds the block state for the same palette index. Null entries and strings the
         * parser rejects stay null and are skipped at placement, and NBT in state strings is not
         * accepted. Only the first 8 failures are logged in full; one summary line then counts the
         * rest.
         */
        private ParsedPalette parsePalette(ServerLevel level) {
            HolderLookup.RegistryLookup<Block> blockLookup = level.registryAccess().lookupOrThrow(Registries.BLOCK);
            BlockState[] states = new BlockState[this.paletteEntries.length];
            int failedStates = 0;
            for (int i = 0; i < this.paletteEntries.length; i++) {
                String blockStateId = this.paletteEntries[i];
                if (blockStateId == null || blockStateId.isBlank()) {
                    continue;
                }

                try {
                    states[i] = BlockStateParser.parseForBlock(blockLookup, blockStateId, false).blockState();
                } catch (CommandSyntaxException exception) {
                    failedStates++;
                    if (failedStates <= 8) {
                        LOGGER.warn("[CRCore] Failed to parse block state {} in schematic", blockStateId, exception);
                    }
                }
            }

            if (failedStates > 8) {
                LOGGER.warn("[CRCore] Suppressed {} additional block state parse errors while parsing schematic", failedStates - 8);
            }

            return new ParsedPalette(states);
        }
    }

    private record ParsedPalette(BlockState[] states) {
    }

    public record SchematicMetadata(int width, int height, int length, int offsetX, int offsetY, int offsetZ) {
    }

    /**
     * Starts at 0, so an empty palette or one with only negative indices yields 0.
     */
    private static int findPaletteMax(CompoundTag palette) {
        int max = 0;
        for (String key : palette.getAllKeys()) {
            max = Math.max(max, palette.getInt(key));
        }
        return max;
    }

    // Block data is a sequence of 7-bit varints, one palette index per block
    private static int[] decodeVarInts(byte[] source) {
        int[] temp = new int[source.length];
        int count = 0;
        int value = 0;
        int position = 0;

        for (byte currentByte : source) {
            value |= (currentByte & 127) << position;
            if ((currentByte & 128) == 0) {
                temp[count++] = value;
                value = 0;
                position = 0;
            } else {
                position += 7;
            }
        }

        return Arrays.copyOf(temp, count);
    }
}
