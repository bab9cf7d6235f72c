// Stand-in for Minecraft's CompoundTag: an NBT map of named tags with typed accessors.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Lacks many accessors of Minecraft's CompoundTag, such as get, remove, copy and the float, double
 * and long-array ones, and has no equals, so two compounds with the same content are unequal.
 */
public final class CompoundTag implements Tag {
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    public Tag put(String key, Tag tag) {
        if (tag == null) throw new NullPointerException("Invalid null NBT value with key " + key);
        return tags.put(key, tag);
    }

    public boolean contains(String key) { return tags.containsKey(key); }
    public Set<String> getAllKeys() { return tags.keySet(); }
    public int size() { return tags.size(); }
    public boolean isEmpty() { return tags.isEmpty(); }

    /**
     * Minecraft also accepts 99 here to match any number type; this stub compares the exact id
     * only, so 99 always gives false.
     */
    public boolean contains(String key, int type) {
        Tag tag = tags.get(key);
        return tag != null && tag.getId() == type;
    }

    public void putBoolean(String key, boolean v) { put(key, ByteTag.valueOf(v)); }
    public void putShort(String key, short v) { put(key, ShortTag.valueOf(v)); }
    public void putInt(String key, int v) { put(key, IntTag.valueOf(v)); }
    public void putLong(String key, long v) { put(key, LongTag.valueOf(v)); }
    public void putString(String key, String v) { put(key, StringTag.valueOf(v)); }
    public void putByteArray(String key, byte[] v) { put(key, new ByteArrayTag(v)); }
    public void putIntArray(String key, int[] v) { put(key, new IntArrayTag(v)); }

    public void putUUID(String key, UUID id) {
        long hi = id.getMostSignificantBits(), lo = id.getLeastSignificantBits();
        putIntArray(key, new int[] {(int) (hi >> 32), (int) hi, (int) (lo >> 32), (int) lo});
    }

    public boolean hasUUID(String key) { return tags.get(key) instanceof IntArrayTag t && t.size() == 4; }

    /** Throws IllegalArgumentException when the key does not hold a 4-int array (check hasUUID first). */
    public UUID getUUID(String key) {
        if (!hasUUID(key)) throw new IllegalArgumentException("No UUID stored under " + key);
        int[] a = getIntArray(key);
        return new UUID((long) a[0] << 32 | a[1] & 0xFFFFFFFFL, (long) a[2] << 32 | a[3] & 0xFFFFFFFFL);
    }

    private NumericTag num(String key) { return tags.get(key) instanceof NumericTag n ? n : null; }

    public boolean getBoolean(String key) { return getByte(key) != 0; }
    public byte getByte(String key) { NumericTag n = num(key); return n == null ? 0 : n.getAsByte(); }
    public short getShort(String key) { NumericTag n = num(key); return n == null ? 0 : n.getAsShort(); }
    public int getInt(String key) { NumericTag n = num(key); return n == null ? 0 : n.getAsInt(); }
    public long getLong(String key) { NumericTag n = num(key); return n == null ? 0 : n.getAsLong(); }

    public String getString(String key) { return tags.get(key) instanceof StringTag t ? t.getAsString() : ""; }
    public byte[] getByteArray(String key) { return tags.get(key) instanceof ByteArrayTag t ? t.getAsByteArray() : new byte[0]; }
    public int[] getIntArray(String key) { return tags.get(key) instanceof IntArrayTag t ? t.getAsIntArray() : new int[0]; }
    public CompoundTag getCompound(String key) { return tags.get(key) instanceof CompoundTag t ? t : new CompoundTag(); }

    /** The list under key if its element type matches (an empty list matches any type), else a new empty list. */
    public ListTag getList(String key, int elementType) {
        return tags.get(key) instanceof ListTag t && (t.isEmpty() || t.getElementType() == elementType) ? t : new ListTag();
    }

    @Override public byte getId() { return TAG_COMPOUND; }

    @Override
    public void write(DataOutput out) throws IOException {
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            out.writeByte(e.getValue().getId());
            out.writeUTF(e.getKey());
            e.getValue().write(out);
        }
        out.writeByte(TAG_END);
    }
}
