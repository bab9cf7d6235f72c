// Stand-in for Cobblemon's Pokemon: the Pokémon's data, here only its species.
package com.cobblemon.mod.common.pokemon;

public class Pokemon {
    private Species species;

    public Species getSpecies() {
        return species;
    }

    public void setSpecies(Species species) {
        this.species = species;
    }
}
