// Stand-in for Minecraft's FriendlyByteBuf: a growable byte buffer with the game's varint, string and enum encodings.
package net.minecraft.network;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import net.minecraft.network.codec.StreamDecoder;
import net.minecraft.network.codec.StreamEncoder;

public class FriendlyByteBuf {
    private byte[] data = new byte[64];
    private int writerIndex;
    private int readerIndex;

    private void put(int b) {
        if (writerIndex == data.length) data = Arrays.copyOf(data, data.length * 2);
        data[writerIndex++] = (byte) b;
    }

    private int get() {
        if (readerIndex >= writerIndex) throw new IndexOutOfBoundsException("Read past the end of the buffer");
        return data[readerIndex++] & 0xFF;
    }

    public int readableBytes() {
        return writerIndex - readerIndex;
    }

    public FriendlyByteBuf writeVarLong(long value) {
        while ((value & ~0x7FL) != 0) {
            put((int) (value & 0x7F) | 0x80);
            value >>>= 7;
        }
        put((int) value);
        return this;
    }

    public long readVarLong() {
        long value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 70) throw new IllegalStateException("VarLong too big");
            int b = get();
            value |= (long) (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
    }

    public FriendlyByteBuf writeVarInt(int value) {
        return writeVarLong(value & 0xFFFFFFFFL);
    }

    public int readVarInt() {
        // Accepts up to ten bytes and keeps the low 32 bits, where Minecraft's readVarInt throws
        // after five bytes.
        return (int) readVarLong();
    }

    public FriendlyByteBuf writeBoolean(boolean value) {
        put(value ? 1 : 0);
        return this;
    }

    public boolean readBoolean() {
        return get() != 0;
    }

    /**
     * No length cap here, while Minecraft's writeUtf throws for strings over 32767 characters and
     * its readUtf checks the same limit.
     */
    public FriendlyByteBuf writeUtf(String value) {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        writeVarInt(bytes.length);
        for (byte b : bytes) put(b);
        return this;
    }

    public String readUtf() {
        int length = readVarInt();
        if (length < 0 || length > readableBytes()) throw new IllegalStateException("Bad string length " + length);
        String value = new String(data, readerIndex, length, StandardCharsets.UTF_8);
        readerIndex += length;
        return value;
    }

    public FriendlyByteBuf writeEnum(Enum<?> value) {
        return writeVarInt(value.ordinal());
    }

    public <T extends Enum<T>> T readEnum(Class<T> type) {
        return type.getEnumConstants()[readVarInt()];
    }

    public <T> void writeCollection(Collection<T> values, StreamEncoder<? super FriendlyByteBuf, T> encoder) {
        writeVarInt(values.size());
        for (T value : values) encoder.encode(this, value);
    }

    public <T> List<T> readList(StreamDecoder<? super FriendlyByteBuf, T> decoder) {
        int size = readVarInt();
        List<T> list = new ArrayList<>(size);
        for (int i = 0; i < size; i++) list.add(decoder.decode(this));
        return list;
    }
}
