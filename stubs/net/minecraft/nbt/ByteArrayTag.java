// Stand-in for Minecraft's ByteArrayTag: an NBT byte array.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class ByteArrayTag implements Tag {
    private final byte[] data;

    public ByteArrayTag(byte[] data) { this.data = data; }

    public byte[] getAsByteArray() { return data; }

    @Override public byte getId() { return TAG_BYTE_ARRAY; }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeInt(data.length);
        out.write(data);
    }
}
