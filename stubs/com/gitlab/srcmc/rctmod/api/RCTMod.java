// Stand-in for RCT's RCTMod: the mod's single instance and its trainer manager.
package com.gitlab.srcmc.rctmod.api;

import com.gitlab.srcmc.rctmod.api.service.TrainerManager;

public final class RCTMod {
    private static final RCTMod INSTANCE = new RCTMod();
    private final TrainerManager trainerManager = new TrainerManager();

    private RCTMod() {
    }

    public static RCTMod getInstance() {
        return INSTANCE;
    }

    public TrainerManager getTrainerManager() {
        return trainerManager;
    }
}
