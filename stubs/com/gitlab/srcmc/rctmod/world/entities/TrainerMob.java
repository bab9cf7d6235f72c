// Stand-in for RCT's TrainerMob: a trainer entity, known by its trainer id, with its origin player and how its battles went.
package com.gitlab.srcmc.rctmod.world.entities;

import com.cobblemon.mod.common.battles.BattleRegistry;
import com.gitlab.srcmc.rctmod.api.RCTMod;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class TrainerMob extends PathfinderMob {
    private final String trainerId;
    private UUID originPlayer;
    private boolean defeated;
    private boolean exhausted;

    public TrainerMob(Level level, String trainerId) {
        super(level);
        this.trainerId = trainerId;
    }

    public String getTrainerId() {
        return trainerId;
    }

    public UUID getOriginPlayer() {
        return originPlayer;
    }

    public void setOriginPlayer(UUID originPlayer) {
        this.originPlayer = originPlayer;
    }

    public void setHomePos(BlockPos homePos) {
    }

    public void setPersistent(boolean persistent) {
    }

    public boolean isInBattle() {
        return BattleRegistry.INSTANCE.getBattleByParticipant(getUUID()) != null;
    }

    /** Beaten by a player. */
    public boolean wasDefeated() {
        return defeated;
    }

    /** Won its battle, so it has none left to give. */
    public boolean wasExhausted() {
        return exhausted;
    }

    /** Called when a battle of this trainer ends; a defeat is added to the player's progress. */
    public void onBattleEnd(Player player, boolean trainerWon) {
        if (trainerWon) {
            exhausted = true;
        } else {
            defeated = true;
            RCTMod.getInstance().getTrainerManager().getData(player).addTrainerDefeat(trainerId);
        }
    }

    @Override
    public Component getName() {
        return Component.literal(trainerId);
    }
}
