// Stand-in for JourneyMap's Journeymap: its common instance, which holds the server from serverStarting to serverStopping.
package journeymap.common;

import net.minecraft.server.MinecraftServer;

public class Journeymap {
    private static final Journeymap INSTANCE = new Journeymap();
    private volatile MinecraftServer server;

    public static Journeymap getInstance() {
        return INSTANCE;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public void serverStarting(MinecraftServer server) {
        this.server = server;
    }

    public void serverStopping(MinecraftServer server) {
        this.server = null;
    }
}
