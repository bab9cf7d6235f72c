// Stand-in for RCT's TrainerManager: the data of each trainer id (RCT reads it from its data packs).
package com.gitlab.srcmc.rctmod.api.service;

import com.gitlab.srcmc.rctmod.api.data.save.TrainerPlayerData;
import java.util.UUID;
import net.minecraft.world.entity.player.Player;
import com.gitlab.srcmc.rctmod.api.data.pack.TrainerMobData;
import com.gitlab.srcmc.rctmod.world.entities.TrainerMob;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TrainerManager {
    private final Map<String, TrainerMobData> data = new ConcurrentHashMap<>();
    private final Map<UUID, TrainerPlayerData> players = new ConcurrentHashMap<>();

    public void register(String trainerId, TrainerMobData trainerData) {
        data.put(trainerId, trainerData);
    }

    /** The data of the mob's trainer id, or null when none is known. */
    public TrainerMobData getData(TrainerMob mob) {
        return data.get(mob.getTrainerId());
    }

    /** The player's progress (defeated trainers, level cap). */
    public TrainerPlayerData getData(Player player) {
        return players.computeIfAbsent(player.getUUID(), id -> new TrainerPlayerData());
    }
}
