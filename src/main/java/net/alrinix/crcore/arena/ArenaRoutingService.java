/*
 * Decides where a player goes next on a fixed list of trainer ids and which arena types they may
 * use. It reads defeat counts and the level cap from RCT's trainer data for that player. A trainer
 * counts as defeated once its defeat count is above zero. Every query fetches the data afresh, so
 * results follow the player's latest battles; nothing is cached here.
 */
package net.alrinix.crcore.arena;

import com.cobblemon.mod.common.battles.BattleRegistry;
import com.gitlab.srcmc.rctmod.api.RCTMod;
import com.gitlab.srcmc.rctmod.api.data.save.TrainerPlayerData;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.server.level.ServerPlayer;

/**
 * The league route: the gym leaders region by region, in ArenaTypeResolver's order. A player's
 * progress along it is RCT's record of the trainers they have defeated.
 */
public final class ArenaRoutingService {
    /**
     * Order matters here. A later trainer beaten early does not move the next trainer past an
     * earlier one that is still unbeaten.
     */
    private static final List<String> ROUTE = List.of(
            "crgwt_kanto_brock", "crgwt_kanto_misty", "crgwt_kanto_ltsurge", "crgwt_kanto_erika", "crgwt_kanto_koga", "crgwt_kanto_sabrina", "crgwt_kanto_blaine", "crgwt_kanto_giovanni",
            "crgwt_johto_falkner", "crgwt_johto_bugsy", "crgwt_johto_whitney", "crgwt_johto_morty", "crgwt_johto_chuck", "crgwt_johto_jasmine", "crgwt_johto_pryce", "crgwt_johto_clair",
            "crgwt_hoenn_roxanne", "crgwt_hoenn_brawly", "crgwt_hoenn_wattson", "crgwt_hoenn_flannery", "crgwt_hoenn_norman", "crgwt_hoenn_winona", "crgwt_hoenn_tateliza", "crgwt_hoenn_juan",
            "crgwt_sinnoh_roark", "crgwt_sinnoh_gardenia", "crgwt_sinnoh_fantina", "crgwt_sinnoh_maylene", "crgwt_sinnoh_crasherwake", "crgwt_sinnoh_byron", "crgwt_sinnoh_candice", "crgwt_sinnoh_volkner",
            "crgwt_unova_cheren", "crgwt_unova_roxie", "crgwt_unova_burgh", "crgwt_unova_elesa", "crgwt_unova_clay", "crgwt_unova_skyla", "crgwt_unova_drayden", "crgwt_unova_marlon",
            "crgwt_kalos_viola", "crgwt_kalos_grant", "crgwt_kalos_korrina", "crgwt_kalos_ramos", "crgwt_kalos_clemont", "crgwt_kalos_valerie", "crgwt_kalos_olympia", "crgwt_kalos_wulfric",
            "crgwt_galar_milo", "crgwt_galar_nessa", "crgwt_galar_kabu", "crgwt_galar_bea", "crgwt_galar_allister", "crgwt_galar_opal", "crgwt_galar_gordie", "crgwt_galar_melony", "crgwt_galar_piers", "crgwt_galar_raihan",
            "crgwt_paldea_katy", "crgwt_paldea_brassius", "crgwt_paldea_iono", "crgwt_paldea_kofu", "crgwt_paldea_larry", "crgwt_paldea_ryme", "crgwt_paldea_tulip", "crgwt_paldea_grusha"
    );

    private ArenaRoutingService() {
    }

    public static boolean isPlayerInBattle(ServerPlayer player) {
        // True while the battle registry holds a battle that this player takes part in.
        return BattleRegistry.INSTANCE.getBattleByParticipatingPlayer(player) != null;
    }

    /** The first trainer on the route the player has not defeated yet; empty once the route is done. */
    public static Optional<String> resolveNextTrainerId(ServerPlayer player) {
        return firstUndefeated(player, 0);
    }

    /** The next undefeated trainer after the given one on the route. */
    public static Optional<String> resolveTrainerAfter(ServerPlayer player, String currentTrainerId) {
        // An id that is not on the route gives empty rather than restarting at the first trainer.
        // For the last id, index + 1 equals the size, so the loop finds nothing.
        int index = ROUTE.indexOf(currentTrainerId);
        return index < 0 ? Optional.empty() : firstUndefeated(player, index + 1);
    }

    /** Types of the defeated trainers and of the next one, in route order. */
    public static Collection<ArenaType> resolveUnlockedArenaTypes(ServerPlayer player) {
        TrainerPlayerData progress = progress(player);
        Set<ArenaType> unlocked = new LinkedHashSet<>();
        for (String trainerId : ROUTE) {
            // Checks the whole route, so trainers beaten out of order still unlock their types.
            if (progress.getTrainerDefeatCount(trainerId) > 0) {
                // Trainers the resolver cannot map add nothing. The linked set drops repeated
                // types and keeps first-seen order.
                ArenaTypeResolver.resolve(trainerId).ifPresent(unlocked::add);
            }
        }
        // Also unlocks the next trainer's type. Once the route is done, nothing is added here.
        resolveNextTrainerId(player).flatMap(ArenaTypeResolver::resolve).ifPresent(unlocked::add);
        return unlocked;
    }

    public static int resolvePlayerLevelCap(ServerPlayer player) {
        return progress(player).getLevelCap();
    }

    private static Optional<String> firstUndefeated(ServerPlayer player, int from) {
        TrainerPlayerData progress = progress(player);
        // For example, starting from 0 with only the first two trainers defeated, index 2 is
        // returned.
        for (int i = from; i < ROUTE.size(); i++) {
            if (progress.getTrainerDefeatCount(ROUTE.get(i)) == 0) {
                return Optional.of(ROUTE.get(i));
            }
        }
        return Optional.empty();
    }

    private static TrainerPlayerData progress(ServerPlayer player) {
        return RCTMod.getInstance().getTrainerManager().getData(player);
    }
}
