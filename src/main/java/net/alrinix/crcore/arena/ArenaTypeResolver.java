/*
 * Maps trainer id strings to arena types through a fixed lookup table. Several ids share one type,
 * and ids missing from the table fall back to ArenaType.DEFAULT, so only a null or blank id yields
 * no type.
 */
package net.alrinix.crcore.arena;

import java.util.Map;
import java.util.Optional;

public final class ArenaTypeResolver {
	/**
	 * Immutable table; Map.ofEntries throws at class initialization if a key repeats, so each id
	 * may appear once. Keys match exactly and are case-sensitive, with no trimming.
	 */
	private static final Map<String, ArenaType> TRAINER_TO_TYPE = Map.ofEntries(
		Map.entry("crgwt_kanto_brock", ArenaType.ROCK),
		Map.entry("crgwt_kanto_misty", ArenaType.WATER),
		Map.entry("crgwt_kanto_ltsurge", ArenaType.ELECTRIC),
		Map.entry("crgwt_kanto_erika", ArenaType.GRASS),
		Map.entry("crgwt_kanto_koga", ArenaType.POISON),
		Map.entry("crgwt_kanto_sabrina", ArenaType.PSYCHIC),
		Map.entry("crgwt_kanto_blaine", ArenaType.FIRE),
		Map.entry("crgwt_kanto_giovanni", ArenaType.GROUND),
		Map.entry("crgwt_johto_falkner", ArenaType.FLYING),
		Map.entry("crgwt_johto_bugsy", ArenaType.BUG),
		Map.entry("crgwt_johto_whitney", ArenaType.NORMAL),
		Map.entry("crgwt_johto_morty", ArenaType.GHOST),
		Map.entry("crgwt_johto_chuck", ArenaType.FIGHTING),
		Map.entry("crgwt_johto_jasmine", ArenaType.STEEL),
		Map.entry("crgwt_johto_pryce", ArenaType.ICE),
		Map.entry("crgwt_johto_clair", ArenaType.DRAGON),
		Map.entry("crgwt_hoenn_roxanne", ArenaType.ROCK),
		Map.entry("crgwt_hoenn_brawly", ArenaType.FIGHTING),
		Map.entry("crgwt_hoenn_wattson", ArenaType.ELECTRIC),
		Map.entry("crgwt_hoenn_flannery", ArenaType.FIRE),
		Map.entry("crgwt_hoenn_norman", ArenaType.NORMAL),
		Map.entry("crgwt_hoenn_winona", ArenaType.FLYING),
		Map.entry("crgwt_hoenn_tateliza", ArenaType.PSYCHIC),
		Map.entry("crgwt_hoenn_juan", ArenaType.WATER),
		Map.entry("crgwt_sinnoh_roark", ArenaType.ROCK),
		Map.entry("crgwt_sinnoh_gardenia", ArenaType.GRASS),
		Map.entry("crgwt_sinnoh_fantina", ArenaType.GHOST),
		Map.entry("crgwt_sinnoh_maylene", ArenaType.FIGHTING),
		Map.entry("crgwt_sinnoh_crasherwake", ArenaType.WATER),
		Map.entry("crgwt_sinnoh_byron", ArenaType.STEEL),
		Map.entry("crgwt_sinnoh_candice", ArenaType.ICE),
		Map.entry("crgwt_sinnoh_volkner", ArenaType.ELECTRIC),
		Map.entry("crgwt_unova_cheren", ArenaType.NORMAL),
		Map.entry("crgwt_unova_roxie", ArenaType.POISON),
		Map.entry("crgwt_unova_burgh", ArenaType.BUG),
		Map.entry("crgwt_unova_elesa", ArenaType.ELECTRIC),
		Map.entry("crgwt_unova_clay", ArenaType.GROUND),
		Map.entry("crgwt_unova_skyla", ArenaType.FLYING),
		Map.entry("crgwt_unova_drayden", ArenaType.DRAGON),
		Map.entry("crgwt_unova_marlon", ArenaType.WATER),
		Map.entry("crgwt_kalos_viola", ArenaType.BUG),
		Map.entry("crgwt_kalos_grant", ArenaType.ROCK),
		Map.entry("crgwt_kalos_korrina", ArenaType.FIGHTING),
		Map.entry("crgwt_kalos_ramos", ArenaType.GRASS),
		Map.entry("crgwt_kalos_clemont", ArenaType.ELECTRIC),
		Map.entry("crgwt_kalos_valerie", ArenaType.FAIRY),
		Map.entry("crgwt_kalos_olympia", ArenaType.PSYCHIC),
		Map.entry("crgwt_kalos_wulfric", ArenaType.ICE),
		Map.entry("crgwt_galar_milo", ArenaType.GRASS),
		Map.entry("crgwt_galar_nessa", ArenaType.WATER),
		Map.entry("crgwt_galar_kabu", ArenaType.FIRE),
		Map.entry("crgwt_galar_bea", ArenaType.FIGHTING),
		Map.entry("crgwt_galar_allister", ArenaType.GHOST),
		Map.entry("crgwt_galar_opal", ArenaType.FAIRY),
		Map.entry("crgwt_galar_gordie", ArenaType.ROCK),
		Map.entry("crgwt_galar_melony", ArenaType.ICE),
		Map.entry("crgwt_galar_piers", ArenaType.DARK),
		Map.entry("crgwt_galar_raihan", ArenaType.DRAGON),
		Map.entry("crgwt_paldea_katy", ArenaType.BUG),
		Map.entry("crgwt_paldea_brassius", ArenaType.GRASS),
		Map.entry("crgwt_paldea_iono", ArenaType.ELECTRIC),
		Map.entry("crgwt_paldea_kofu", ArenaType.WATER),
		Map.entry("crgwt_paldea_larry", ArenaType.NORMAL),
		Map.entry("crgwt_paldea_ryme", ArenaType.GHOST),
		Map.entry("crgwt_paldea_tulip", ArenaType.PSYCHIC),
		Map.entry("crgwt_paldea_grusha", ArenaType.ICE)
	);

	private ArenaTypeResolver() {
	}

	/**
	 * Returns empty only for null or blank input, such as "   ". Any other string yields a type:
	 * "crgwt_kanto_brock" gives ROCK, while an id not in the table gives DEFAULT rather than
	 * empty. Callers therefore cannot use this to tell a known id from an unknown one.
	 */
	public static Optional<ArenaType> resolve(String trainerId) {
		if (trainerId == null || trainerId.isBlank()) {
			return Optional.empty();
		}
		// getOrDefault leaves the result non-null for Optional.of, because every value in the
		// table and the default are enum constants.
		return Optional.of(TRAINER_TO_TYPE.getOrDefault(trainerId, ArenaType.DEFAULT));
	}
}
