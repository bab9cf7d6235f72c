// Stand-in for Minecraft's NumericTag: base of the immutable number tags.
package net.minecraft.nbt;

public abstract class NumericTag implements Tag {
    public abstract Number getAsNumber();

    /**
     * Number casts truncate toward zero, so a double -1.5 reads as -1 here; Minecraft's DoubleTag
     * and FloatTag floor it to -2.
     */
    public byte getAsByte() { return getAsNumber().byteValue(); }
    public short getAsShort() { return getAsNumber().shortValue(); }
    public int getAsInt() { return getAsNumber().intValue(); }
    public long getAsLong() { return getAsNumber().longValue(); }
}
