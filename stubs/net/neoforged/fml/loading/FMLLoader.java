// Stand-in for FML's FMLLoader: the side this game runs as (a dedicated server, or the client of a single-player game).
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public final class FMLLoader {
    /** Set by the start before the mod is constructed. */
    public static Dist dist = Dist.DEDICATED_SERVER;

    private FMLLoader() {
    }

    public static Dist getDist() {
        return dist;
    }
}
