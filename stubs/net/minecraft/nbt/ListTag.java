// Stand-in for Minecraft's ListTag: an NBT list whose elements all share one tag type.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/**
 * set and remove are not overridden, so AbstractList makes them throw
 * UnsupportedOperationException, while Minecraft's ListTag supports both.
 */
public final class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();

    /** Type of the elements, or TAG_END (0) when empty. */
    public int getElementType() { return list.isEmpty() ? TAG_END : list.get(0).getId(); }

    private Tag check(Tag tag) {
        if (tag.getId() == TAG_END) throw new UnsupportedOperationException("Cannot add an end tag to a list");
        if (!list.isEmpty() && tag.getId() != getElementType())
            throw new UnsupportedOperationException("Trying to add tag of type " + tag.getId() + " to list of " + getElementType());
        return tag;
    }

    @Override public Tag get(int index) { return list.get(index); }
    @Override public int size() { return list.size(); }
    @Override public void add(int index, Tag tag) { list.add(index, check(tag)); }

    public CompoundTag getCompound(int index) {
        return index >= 0 && index < size() && get(index) instanceof CompoundTag c ? c : new CompoundTag();
    }

    public String getString(int index) {
        return index >= 0 && index < size() && get(index) instanceof StringTag s ? s.getAsString() : "";
    }

    @Override public byte getId() { return TAG_LIST; }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeByte(getElementType());
        out.writeInt(list.size());
        for (Tag t : list) t.write(out);
    }
}
