package net.alrinix.crcore.chat;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.server.MinecraftServer;

/**
 * Watches the server's operator list, so clients can be told when it changes. The first check
 * after a reset only takes the snapshot.
 */
public final class CRChatOpsSync {
    /**
     * Volatile, so a snapshot written or reset on one thread is seen by the next check on another.
     */
    private static volatile Set<String> snapshot;

    private CRChatOpsSync() {
    }

    public static void reset() {
        snapshot = null;
    }

    /** True once per change of the operator names; the new names become the snapshot. */
    public static boolean hasChanged(MinecraftServer server) {
        // Compared as sets, so reordering or duplicate names in the op list do not count as a
        // change.
        Set<String> current = new HashSet<>(Arrays.asList(server.getPlayerList().getOpNames()));
        Set<String> previous = snapshot;
        snapshot = current;
        // The first call after a reset, with no previous snapshot, returns false and only stores
        // the names.
        return previous != null && !previous.equals(current);
    }
}
