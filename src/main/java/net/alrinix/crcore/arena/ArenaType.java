package net.alrinix.crcore.arena;

import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;

/**
 * Arena types, one dimension each. The declaration order is the order players see in the PvP
 * list. Spawn offsets are relative to the slot anchor and lie inside the 19x19 fallback arena:
 * the player on the south side, the trainer facing them on the north side.
 */
public enum ArenaType {
    /**
     * Constant names are saved and form dimension ids, template ids and schematic paths, so
     * renaming one breaks all of these.
     */
    DEFAULT,
    ROCK,
    WATER,
    ELECTRIC,
    GRASS,
    POISON,
    PSYCHIC,
    FIRE,
    GROUND,
    FLYING,
    BUG,
    NORMAL,
    GHOST,
    FIGHTING,
    STEEL,
    ICE,
    DRAGON,
    FAIRY,
    DARK;

    /**
     * With anchor (512, 100, 0), the player spawns at (512, 100, 6) and the trainer 12 blocks
     * north at (512, 100, -6). Both lie within the fallback arena's 9-block half width.
     */
    private static final BlockPos PLAYER_SPAWN_OFFSET = new BlockPos(0, 0, 6);
    private static final BlockPos TRAINER_SPAWN_OFFSET = new BlockPos(0, 0, -6);
    // Raise this when the arena's template or schematic changes, so prepared slots are rebuilt.
    private static final int PLACEMENT_VERSION = 1;

    public BlockPos playerSpawnOffset() {
        return PLAYER_SPAWN_OFFSET;
    }

    public BlockPos trainerSpawnOffset() {
        return TRAINER_SPAWN_OFFSET;
    }

    public int placementVersion() {
        return PLACEMENT_VERSION;
    }

    public ResourceLocation templateId() {
        // FIRE gives cobblemonrealms:arena/fire.
        return ResourceLocation.fromNamespaceAndPath("cobblemonrealms", "arena/" + name().toLowerCase(Locale.ROOT));
    }

    public String schematicResourcePath() {
        // FIRE gives data/cobblemonrealms/schematics/arena_fire.schem.
        return "data/cobblemonrealms/schematics/arena_" + name().toLowerCase(Locale.ROOT) + ".schem";
    }
}
