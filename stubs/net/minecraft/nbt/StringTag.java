// Stand-in for Minecraft's StringTag: an NBT string (modified UTF-8 on disk).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class StringTag implements Tag {
    private final String data;

    private StringTag(String data) { this.data = data; }

    public static StringTag valueOf(String data) { return new StringTag(data); }

    @Override public byte getId() { return TAG_STRING; }
    @Override public void write(DataOutput out) throws IOException { out.writeUTF(data); }
    public String getAsString() { return data; }
}
