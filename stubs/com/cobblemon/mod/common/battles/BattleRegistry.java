// Stand-in for Cobblemon's BattleRegistry: the battles running now, by participant (players and trainer entities).
package com.cobblemon.mod.common.battles;

import com.gitlab.srcmc.rctmod.world.entities.TrainerMob;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import net.minecraft.server.level.ServerPlayer;

public final class BattleRegistry {
    public static final BattleRegistry INSTANCE = new BattleRegistry();
    private final List<PokemonBattle> battles = new CopyOnWriteArrayList<>();

    private BattleRegistry() {
    }

    public PokemonBattle getBattleByParticipatingPlayer(ServerPlayer player) {
        return getBattleByParticipant(player.getUUID());
    }

    public PokemonBattle getBattleByParticipant(UUID participant) {
        for (PokemonBattle battle : battles) {
            if (battle.getParticipants().contains(participant)) return battle;
        }
        return null;
    }

    /** A player challenges a trainer. */
    public PokemonBattle startBattle(ServerPlayer player, TrainerMob trainer) {
        PokemonBattle battle = new PokemonBattle(Set.of(player.getUUID(), trainer.getUUID()));
        battles.add(battle);
        return battle;
    }

    /** Ends the battle; the trainer (and RCT's record of the player) learns how it went. */
    public void endBattle(PokemonBattle battle, ServerPlayer player, TrainerMob trainer, boolean trainerWon) {
        battles.remove(battle);
        trainer.onBattleEnd(player, trainerWon);
    }
}
