// Stand-in for Minecraft's NbtAccounter: a byte quota for reading NBT.
package net.minecraft.nbt;

import java.io.IOException;

public final class NbtAccounter {
    private final long quota;
    private long used;

    private NbtAccounter(long quota) { this.quota = quota; }

    public static NbtAccounter unlimitedHeap() { return new NbtAccounter(Long.MAX_VALUE); }

    public static NbtAccounter create(long quota) { return new NbtAccounter(quota); }

    // Counts payload bytes only, so it never rejects less than the game would.
    void account(long bytes) throws IOException {
        used += bytes;
        if (used > quota) throw new IOException("Tried to read NBT tag that was too big; tried to allocate: " + used + " bytes where max allowed: " + quota);
    }
}
