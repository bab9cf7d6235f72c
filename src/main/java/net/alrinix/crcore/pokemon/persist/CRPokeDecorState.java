/*
 * Places Pokémon statues and keeps them through restarts with a PlacedEntityStore bound to
 * poke_decor_state.json. spawn builds a statue, adds it to the level and only then records it with
 * its final tags. The store's factory, create, rebuilds a statue from a record through the same
 * statue helper, so a restored statue is set up like a freshly spawned one. removeNearest searches
 * only recorded statues that are present in the level. Until init runs, save writes nothing.
 */
package net.alrinix.crcore.pokemon.persist;

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.Species;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.alrinix.crcore.npc.persist.PlacedEntityStore;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

/**
 * Pokémon decorations: statues (no AI, invulnerable, persistent) kept in
 * <config>/crcore/poke_decor_state.json and placed again when missing.
 */
public final class CRPokeDecorState {
    /**
     * Added to every statue after the given tags. Since entity tags form a set, restoring a record
     * that already lists it does not add it twice.
     */
    public static final String DECOR_TAG = "crcore.poke_decor";

    /** A placed statue: its species and the entity tags it carries. */
    public static final class DecorRecord extends PlacedEntityStore.Placed {
        public String species;
        /**
         * Copied from the statue after it is added, so it includes DECOR_TAG. create passes the
         * list back to statue on restore.
         */
        public List<String> tags = new ArrayList<>();
    }

    private static final PlacedEntityStore<DecorRecord> STORE = new PlacedEntityStore<>(
            "poke_decor_state.json", "decorations", DecorRecord.class, CRPokeDecorState::create);

    private CRPokeDecorState() {
    }

    public static void init(MinecraftServer server, Path configDir) {
        STORE.init(server, configDir);
    }

    public static void tick(MinecraftServer server) {
        STORE.tick(server);
    }

    public static void shutdownSave() {
        STORE.save();
    }

    public static PlacedEntityStore<DecorRecord> store() {
        return STORE;
    }

    /** Places and records a statue; null when the species is unknown or the level refuses it. */
    public static PokemonEntity spawn(ServerLevel level, Vec3 pos, float yaw, String species) {
        // With List.of(), a new statue carries only DECOR_TAG before it is recorded.
        PokemonEntity statue = statue(level, pos, yaw, species, List.of());
        // A statue the level did not accept is never recorded, so no record points at an entity
        // that was never placed.
        if (statue == null || !level.addFreshEntity(statue)) {
            return null;
        }
        DecorRecord record = new DecorRecord();
        record.species = species;
        // STORE.add also takes the uuid, dimension, position and yaw from the entity, then saves
        // the file.
        record.tags = new ArrayList<>(statue.getTags());
        STORE.add(record, statue);
        return statue;
    }

    /** Removes the nearest recorded statue within the radius and its record; null when there is none. */
    public static PokemonEntity removeNearest(ServerLevel level, Vec3 pos, double radius) {
        PokemonEntity[] nearest = {null};
        // One-element arrays let the lambda update the running best, because locals captured by a
        // lambda must be effectively final. Starting at radius squared excludes anything farther
        // than radius, and <= lets a later statue at an equal distance win.
        double[] best = {radius * radius};
        STORE.forEachPresent(level, (record, entity) -> {
            // Recorded entities that are not a PokemonEntity are skipped.
            if (entity instanceof PokemonEntity statue && statue.position().distanceToSqr(pos) <= best[0]) {
                nearest[0] = statue;
                best[0] = statue.position().distanceToSqr(pos);
            }
        });
        PokemonEntity statue = nearest[0];
        if (statue == null) {
            return null;
        }
        // The record goes first, so the restore check cannot bring the statue back.
        STORE.remove(statue);
        statue.discard();
        return statue;
    }

    private static PokemonEntity create(ServerLevel level, DecorRecord record) {
        return statue(level, record.pos(), record.yaw, record.species, record.tags);
    }

    private static PokemonEntity statue(ServerLevel level, Vec3 pos, float yaw, String speciesName, List<String> tags) {
        // A null or unknown species name gives no statue. For a record, the store then logs once
        // and tries again at each later restore check.
        Species species = speciesName == null ? null : PokemonSpecies.INSTANCE.getByName(speciesName);
        if (species == null) {
            return null;
        }
        Pokemon pokemon = new Pokemon();
        pokemon.setSpecies(species);
        PokemonEntity statue = new PokemonEntity(level, pokemon);
        statue.setPos(pos.x, pos.y, pos.z);
        statue.setYRot(yaw);
        statue.setYHeadRot(yaw);
        // No AI, invulnerability and required persistence keep the statue still, unharmed and from
        // despawning.
        statue.setNoAi(true);
        statue.setInvulnerable(true);
        statue.setPersistenceRequired();
        tags.forEach(statue::addTag);
        statue.addTag(DECOR_TAG);
        return statue;
    }
}
