// Stand-in for JourneyMap's CommonPlatformService: what JourneyMap asks of the mod loader it runs on.
package journeymap.api.services;

import java.util.List;
import net.minecraft.server.MinecraftServer;

public interface CommonPlatformService {
    String getModNames();

    MinecraftServer getServer();

    String getLoaderVersion();

    List<Class<?>> getServerPluginScanResult();
}
