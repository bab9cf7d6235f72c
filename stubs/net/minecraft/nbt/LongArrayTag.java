// Stand-in for Minecraft's LongArrayTag: an NBT long array.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

/**
 * Has no getAsLongArray, unlike Minecraft's.
 */
public final class LongArrayTag implements Tag {
    private final long[] data;

    public LongArrayTag(long[] data) { this.data = data; }

    @Override public byte getId() { return TAG_LONG_ARRAY; }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeInt(data.length);
        for (long v : data) out.writeLong(v);
    }
}
