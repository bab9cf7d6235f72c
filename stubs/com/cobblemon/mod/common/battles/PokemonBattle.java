// Stand-in for Cobblemon's PokemonBattle: a running battle and who takes part in it.
package com.cobblemon.mod.common.battles;

import java.util.Set;
import java.util.UUID;

public class PokemonBattle {
    private final Set<UUID> participants;

    public PokemonBattle(Set<UUID> participants) {
        this.participants = Set.copyOf(participants);
    }

    public Set<UUID> getParticipants() {
        return participants;
    }
}
