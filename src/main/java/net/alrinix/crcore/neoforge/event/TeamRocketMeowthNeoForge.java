package net.alrinix.crcore.neoforge.event;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.logging.LogUtils;

import net.alrinix.crcore.pokemon.TeamRocketMeowthNpc;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

import org.slf4j.Logger;

/** A marked Meowth that joins a server level is replaced by the Team Rocket Meowth NPC. */
public final class TeamRocketMeowthNeoForge {
    private static final Logger LOGGER = LogUtils.getLogger();

    private TeamRocketMeowthNeoForge() {
    }

    /**
     * Runs for every entity joining any level, so the cheap checks come before any work.
     */
    public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        // Client levels and unmarked entities are left alone; the cast below relies on
        // isMarkedMeowth holding only for a PokemonEntity.
        if (!(event.getLevel() instanceof ServerLevel) || !TeamRocketMeowthNpc.isMarkedMeowth(event.getEntity())) {
            return;
        }
        try {
            TeamRocketMeowthNpc.replacePokemon((PokemonEntity) event.getEntity(), true);
            // The Pokémon was discarded in its place; cancelling keeps it from joining after all.
            event.setCanceled(true);
        } catch (CommandSyntaxException e) {
            // The Meowth joins as it is, so nothing vanishes when the NPC cannot be made.
            LOGGER.warn("[CRCore] Marked Meowth not replaced by the Team Rocket Meowth NPC: {}", e.getMessage());
        }
    }
}
