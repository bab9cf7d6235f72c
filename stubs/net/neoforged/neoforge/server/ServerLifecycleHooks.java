// Stand-in for NeoForge's ServerLifecycleHooks: the server now running, set when it starts and cleared when it stops.
package net.neoforged.neoforge.server;

import net.minecraft.server.MinecraftServer;

public final class ServerLifecycleHooks {
    private static volatile MinecraftServer currentServer;

    private ServerLifecycleHooks() {
    }

    public static MinecraftServer getCurrentServer() {
        return currentServer;
    }

    /** The stand-in server calls this with itself as it starts and with null once it has stopped. */
    public static void setCurrentServer(MinecraftServer server) {
        currentServer = server;
    }
}
