package net.alrinix.crcore.realmsworld;

import java.nio.file.Path;

/** Installs the hub's bundled Pokémon decorations as the decoration state file, when there is none yet. */
public final class RealmsWorldBasePokeDecorSeeder {
    private RealmsWorldBasePokeDecorSeeder() {
    }

    public static void installBundledPokeDecorConfig(Path configDir) {
        // Same rules as the NPC file: copied only when no state file exists yet.
        RealmsWorldBaseNpcSeeder.installBundled(configDir, "poke_decor_state.json");
    }
}
