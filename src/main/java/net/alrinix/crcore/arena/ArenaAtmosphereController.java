/*
 * Runs, on each call, over every arena type whose dimension is loaded. It pins that level's clock
 * to midday of the current day and clears any rain or thunder. Types whose level is not loaded are
 * skipped.
 */
package net.alrinix.crcore.arena;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;

/** Arena dimensions stay at midday with clear weather. */
public final class ArenaAtmosphereController {
    private static final long MIDDAY = 6000L;
    private static final long DAY_LENGTH = 24000L;

    private ArenaAtmosphereController() {
    }

    public static void tick(MinecraftServer server) {
        for (ArenaType type : ArenaType.values()) {
            ServerLevel level = ArenaDimensionManager.getLevel(server, type);
            if (level == null) {
                continue;
            }
            if (level.getDayTime() % DAY_LENGTH != MIDDAY) {
                // Keeps the day count and only resets the time of day. For example, 31000 has
                // remainder 7000, so it becomes 31000 - 7000 + 6000 = 30000.
                level.setDayTime(level.getDayTime() - level.getDayTime() % DAY_LENGTH + MIDDAY);
            }
            if (level.isRaining() || level.isThundering()) {
                level.setWeatherParameters((int) DAY_LENGTH, 0, false, false);
            }
        }
    }
}
