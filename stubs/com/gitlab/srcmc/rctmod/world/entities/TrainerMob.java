// Stand-in for RCT's TrainerMob: a trainer entity, known by its trainer id.
package com.gitlab.srcmc.rctmod.world.entities;

import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

public class TrainerMob extends PathfinderMob {
    private final String trainerId;

    public TrainerMob(Level level, String trainerId) {
        super(level);
        this.trainerId = trainerId;
    }

    public String getTrainerId() {
        return trainerId;
    }
}
