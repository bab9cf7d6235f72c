// Stand-in for Minecraft's NbtIo: reads and writes binary NBT files (raw or gzip).
package net.minecraft.nbt;

import java.io.*;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class NbtIo {
    private NbtIo() {}

    /** Reads a gzip NBT stream; closes the stream. */
    public static CompoundTag readCompressed(InputStream in, NbtAccounter acc) throws IOException {
        try (DataInputStream data = new DataInputStream(new BufferedInputStream(new GZIPInputStream(in)))) {
            return read(data, acc);
        }
    }

    public static CompoundTag readCompressed(Path file, NbtAccounter acc) throws IOException {
        try (InputStream in = Files.newInputStream(file)) {
            return readCompressed(in, acc);
        }
    }

    /**
     * The accounter is ignored, so no byte quota is enforced even for a limited one; only nesting
     * depth is capped, at 512.
     */
    public static CompoundTag read(DataInput in, NbtAccounter acc) throws IOException {
        if (in.readByte() != Tag.TAG_COMPOUND) throw new IOException("Root tag must be a named compound tag");
        in.readUTF();
        return (CompoundTag) readPayload(Tag.TAG_COMPOUND, in, 0);
    }

    public static void writeCompressed(CompoundTag tag, Path file) throws IOException {
        try (DataOutputStream data = new DataOutputStream(
                new BufferedOutputStream(new GZIPOutputStream(Files.newOutputStream(file))))) {
            write(tag, data);
        }
    }

    public static void write(CompoundTag tag, DataOutput out) throws IOException {
        out.writeByte(Tag.TAG_COMPOUND);
        out.writeUTF("");
        tag.write(out);
    }

    private static int length(DataInput in) throws IOException {
        int n = in.readInt();
        if (n < 0) throw new IOException("Negative NBT length " + n);
        return n;
    }

    private static Tag readPayload(int id, DataInput in, int depth) throws IOException {
        if (depth > 512) throw new IOException("NBT tag nested deeper than 512");
        switch (id) {
            case Tag.TAG_BYTE: return ByteTag.valueOf(in.readByte());
            case Tag.TAG_SHORT: return ShortTag.valueOf(in.readShort());
            case Tag.TAG_INT: return IntTag.valueOf(in.readInt());
            case Tag.TAG_LONG: return LongTag.valueOf(in.readLong());
            case Tag.TAG_FLOAT: return FloatTag.valueOf(in.readFloat());
            case Tag.TAG_DOUBLE: return DoubleTag.valueOf(in.readDouble());
            case Tag.TAG_STRING: return StringTag.valueOf(in.readUTF());
            case Tag.TAG_BYTE_ARRAY: {
                byte[] a = new byte[length(in)];
                in.readFully(a);
                return new ByteArrayTag(a);
            }
            case Tag.TAG_INT_ARRAY: {
                int[] a = new int[length(in)];
                for (int i = 0; i < a.length; i++) a[i] = in.readInt();
                return new IntArrayTag(a);
            }
            case Tag.TAG_LONG_ARRAY: {
                long[] a = new long[length(in)];
                for (int i = 0; i < a.length; i++) a[i] = in.readLong();
                return new LongArrayTag(a);
            }
            case Tag.TAG_LIST: {
                int type = in.readByte();
                int n = length(in);
                if (type == Tag.TAG_END && n > 0) throw new IOException("Non-empty NBT list of end tags");
                ListTag list = new ListTag();
                for (int i = 0; i < n; i++) list.add(readPayload(type, in, depth + 1));
                return list;
            }
            case Tag.TAG_COMPOUND: {
                CompoundTag tag = new CompoundTag();
                for (int type; (type = in.readByte()) != Tag.TAG_END; ) tag.put(in.readUTF(), readPayload(type, in, depth + 1));
                return tag;
            }
            default: throw new IOException("Invalid NBT tag id " + id);
        }
    }
}
