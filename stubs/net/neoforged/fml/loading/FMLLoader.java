// Stand-in for FML's FMLLoader: the side this game runs as (a dedicated server here).
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public final class FMLLoader {
    private static final Dist DIST = Dist.DEDICATED_SERVER;

    private FMLLoader() {
    }

    public static Dist getDist() {
        return DIST;
    }
}
