/*
 * Recognises and spawns one special NPC, and can swap a marked Meowth Pokémon for it. An NPC
 * entity qualifies by its registered id or its tag. Any other entity qualifies only if it is a
 * Pokémon entity that carries the marker tag and whose species is Meowth. `spawn` looks up the
 * registered definition and builds a named, immovable, AI-less NPC facing the given yaw. It adds
 * that NPC to the level and optionally records it in persistent world state. `replacePokemon`
 * builds on `spawn`, and `remove` undoes both the record and the entity.
 */
package net.alrinix.crcore.pokemon;

import com.cobblemon.mod.common.entity.npc.NPCEntity;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import net.alrinix.crcore.npc.CRNpcBuilder;
import net.alrinix.crcore.npc.CRNpcDefinition;
import net.alrinix.crcore.npc.CRNpcRegistry;
import net.alrinix.crcore.npc.CRNpcRoamLimiter;
import net.alrinix.crcore.npc.CRNpcUtil;
import net.alrinix.crcore.npc.persist.CRNpcWorldState;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public final class TeamRocketMeowthNpc {
    public static final String ID = "team_rocket_meowth";
    public static final String TAG = "crcore_team_rocket_meowth";
    public static final String MARKER_TAG = "crcore.special_npc=team_rocket_meowth";
    public static final String NAME_KEY = "npc.cobblemonrealms.team_rocket_meowth.name";

    private static final SimpleCommandExceptionType MISSING_DEFINITION = new SimpleCommandExceptionType(
            Component.translatable("command.cobblemonrealms.team_rocket_meowth.error.missing_definition")
    );
    private static final SimpleCommandExceptionType FAILED_SPAWN = new SimpleCommandExceptionType(
            Component.translatable("command.cobblemonrealms.team_rocket_meowth.error.spawn_failed")
    );

    private TeamRocketMeowthNpc() {
    }

    /**
     * NPC entities match only by id or tag and never reach the marker check; every non-NPC entity
     * falls back to the marker-plus-species test.
     */
    public static boolean isTeamRocketMeowth(Entity entity) {
        if (entity instanceof NPCEntity npc) {
            String npcId = CRNpcUtil.getCRCoreNpcId(npc);
            return ID.equals(npcId) || npc.getTags().contains(TAG);
        }
        return isMarkedMeowth(entity);
    }

    public static boolean isMarked(Entity entity) {
        return entity != null && entity.getTags().contains(MARKER_TAG);
    }

    /**
     * Any null link in the entity → Pokémon → species chain yields false. Only the resource path
     * is compared, so a species id of "cobblemon:meowth" matches regardless of namespace.
     */
    public static boolean isMeowth(PokemonEntity pokemon) {
        if (pokemon == null || pokemon.getPokemon() == null || pokemon.getPokemon().getSpecies() == null) {
            return false;
        }
        ResourceLocation speciesId = pokemon.getPokemon().getSpecies().getResourceIdentifier();
        return speciesId != null && "meowth".equals(speciesId.getPath());
    }

    public static boolean isMarkedMeowth(Entity entity) {
        return entity instanceof PokemonEntity pokemon && isMarked(pokemon) && isMeowth(pokemon);
    }

    public static NPCEntity spawn(ServerLevel level, Vec3 pos, float yaw, boolean persist) throws CommandSyntaxException {
        CRNpcDefinition definition = CRNpcRegistry.get(ID);
        if (definition == null) {
            throw MISSING_DEFINITION.create();
        }

        // The builder is configured so the NPC shows its name, cannot be moved and has no AI;
        // `buildOrThrow` receives a prefix string for its failure path.
        NPCEntity npc = CRNpcBuilder.fromDefinition(level, pos, definition)
                .nameVisible(true)
                .movable(false)
                .noAi(true)
                .buildOrThrow("[CRCore]");
        // Tag and rotation are applied before `addFreshEntity`, so the entity enters the world
        // already identifiable by `isTeamRocketMeowth`. Body and head yaw are both set so they
        // face the same way.
        npc.addTag(TAG);
        npc.setYRot(yaw);
        npc.setYHeadRot(yaw);
        CRNpcRoamLimiter.applyNametag(npc, true);

        // If the level rejects the entity, this throws before anything is persisted, so a failed
        // spawn leaves no world-state record.
        if (!level.addFreshEntity(npc)) {
            throw FAILED_SPAWN.create();
        }
        if (persist) {
            // Records the NPC under this class's id only after it has been added successfully; the
            // other arguments are passed as fixed values.
            CRNpcWorldState.onNpcSpawned(npc, ID, false, 0, true);
        }
        return npc;
    }

    public static NPCEntity replacePokemon(PokemonEntity pokemon, boolean persist) throws CommandSyntaxException {
        // The cast requires the Pokémon to be on a server level; otherwise it fails with
        // ClassCastException.
        NPCEntity npc = spawn((ServerLevel) pokemon.level(), pokemon.position(), pokemon.getYRot(), persist);
        // The Pokémon is discarded only after `spawn` returns. If `spawn` throws, the original
        // Pokémon stays in the world.
        pokemon.discard();
        return npc;
    }

    public static void remove(NPCEntity npc) {
        // A null NPC is ignored.
        if (npc == null) {
            return;
        }
        // Drops the persisted record first, then discards the entity.
        CRNpcWorldState.removeNpc(npc);
        npc.discard();
    }
}
