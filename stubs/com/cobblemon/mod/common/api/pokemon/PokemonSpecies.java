// Stand-in for Cobblemon's PokemonSpecies: the species registry, here the 151 Kanto species under their Cobblemon ids.
package com.cobblemon.mod.common.api.pokemon;

import com.cobblemon.mod.common.pokemon.Species;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

public final class PokemonSpecies {
    public static final PokemonSpecies INSTANCE = new PokemonSpecies();
    private static final String KANTO = "bulbasaur ivysaur venusaur charmander charmeleon charizard squirtle wartortle"
            + " blastoise caterpie metapod butterfree weedle kakuna beedrill pidgey pidgeotto pidgeot rattata raticate"
            + " spearow fearow ekans arbok pikachu raichu sandshrew sandslash nidoranf nidorina nidoqueen nidoranm nidorino"
            + " nidoking clefairy clefable vulpix ninetales jigglypuff wigglytuff zubat golbat oddish gloom vileplume paras"
            + " parasect venonat venomoth diglett dugtrio meowth persian psyduck golduck mankey primeape growlithe arcanine"
            + " poliwag poliwhirl poliwrath abra kadabra alakazam machop machoke machamp bellsprout weepinbell victreebel"
            + " tentacool tentacruel geodude graveler golem ponyta rapidash slowpoke slowbro magnemite magneton farfetchd"
            + " doduo dodrio seel dewgong grimer muk shellder cloyster gastly haunter gengar onix drowzee hypno krabby"
            + " kingler voltorb electrode exeggcute exeggutor cubone marowak hitmonlee hitmonchan lickitung koffing weezing"
            + " rhyhorn rhydon chansey tangela kangaskhan horsea seadra goldeen seaking staryu starmie mrmime scyther jynx"
            + " electabuzz magmar pinsir tauros magikarp gyarados lapras ditto eevee vaporeon jolteon flareon porygon"
            + " omanyte omastar kabuto kabutops aerodactyl snorlax articuno zapdos moltres dratini dragonair dragonite"
            + " mewtwo mew";
    private final Map<String, Species> byName = new HashMap<>();

    private PokemonSpecies() {
        // Only the names in this list exist, so a species outside it gives null from getByName,
        // unlike Cobblemon, which loads all of its species from its data.
        for (String name : KANTO.split(" ")) {
            byName.put(name, new Species(ResourceLocation.fromNamespaceAndPath("cobblemon", name)));
        }
    }

    /** Looks a species up by its lower-case name, as Cobblemon's ids are written. */
    public Species getByName(String name) {
        return byName.get(name);
    }
}
