// Stand-in for Minecraft's NbtAccounter: the byte quota for reading NBT; only the unlimited one is asked for.
package net.minecraft.nbt;

public final class NbtAccounter {
    private NbtAccounter() {}

    public static NbtAccounter unlimitedHeap() { return new NbtAccounter(); }
}
