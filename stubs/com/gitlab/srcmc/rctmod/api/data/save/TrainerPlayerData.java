// Stand-in for RCT's per-player progress: how often each trainer was defeated, and the player's level cap.
package com.gitlab.srcmc.rctmod.api.data.save;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TrainerPlayerData {
    /** The cap before the player has beaten anyone. */
    public static final int INITIAL_LEVEL_CAP = 15;
    /** Each defeated trainer raises the cap by this much, up to 100. */
    public static final int LEVEL_CAP_PER_DEFEAT = 5;
    private final Map<String, Integer> defeats = new ConcurrentHashMap<>();

    public int getTrainerDefeatCount(String trainerId) {
        return defeats.getOrDefault(trainerId, 0);
    }

    public void addTrainerDefeat(String trainerId) {
        defeats.merge(trainerId, 1, Integer::sum);
    }

    public int getLevelCap() {
        return Math.min(100, INITIAL_LEVEL_CAP + LEVEL_CAP_PER_DEFEAT * defeats.size());
    }
}
