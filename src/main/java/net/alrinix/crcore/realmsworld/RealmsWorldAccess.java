/*
 * Predicates that the realms world's guards combine: whether a player is restricted or may bypass,
 * which blocks, items and entities may be used, and whether a spawn-area crop may be harvested.
 * Blocks and items are matched by their registry id string, mostly by suffix. Both crop rules
 * share spawnCropMature, which answers mature, immature, or null when it does not apply. Comparing
 * with Boolean.FALSE and Boolean.TRUE makes the null case count as neither.
 */
package net.alrinix.crcore.realmsworld;

import com.cobblemon.mod.common.entity.npc.NPCEntity;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.gitlab.srcmc.rctmod.world.entities.TrainerMob;

import java.util.Set;

import net.alrinix.crcore.config.CRCoreServerConfigManager;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.SweetBerryBushBlock;
import net.minecraft.world.level.block.state.BlockState;

/** The realms world's interaction rules; each guard applies them in its own order. */
public final class RealmsWorldAccess {
    /**
     * Measured on x and z only, as a square: a block counts when both offsets from DEFAULT_SPAWN
     * are at most 48, at any height.
     */
    private static final int SPAWN_AREA_RADIUS = 48;
    private static final Set<String> ALLOWED_RESTRICTED_BLOCKS = Set.of(
            "minecraft:crafting_table", "minecraft:ender_chest", "cobblemon:pc", "cobblemon:healing_machine");
    private static final Set<String> PROTECTED_ITEMS = Set.of(
            "minecraft:flint_and_steel", "minecraft:fire_charge", "minecraft:bone_meal", "minecraft:ender_pearl");

    private RealmsWorldAccess() {
    }

    public static boolean canBypassRestrictions(ServerPlayer player) {
        // Permission level 2 or more, or creative mode, is enough on its own.
        return player.hasPermissions(2) || player.isCreative();
    }

    public static boolean isRestricted(ServerPlayer player) {
        // Says nothing about bypass; canBypassRestrictions is a separate check.
        return RealmsWorldToggle.isEnabled() && player.level().dimension() == RealmsWorldManager.REALMS_WORLD_KEY;
    }

    // Known by id, which covers every wood and metal kind.
    public static boolean isAlwaysAllowedBlockInteraction(Level level, BlockPos pos) {
        String id = blockId(level, pos);
        // Because of the suffix match, a block from any namespace whose id ends in _door,
        // _trapdoor, _fence_gate or _button counts. The lever is matched only by its exact id.
        return isDoorOrTrapdoor(id) || id.endsWith("_fence_gate") || id.endsWith("_button") || id.equals("minecraft:lever");
    }

    public static boolean isDoorOrTrapdoorInteraction(ServerLevel level, BlockPos pos) {
        return isDoorOrTrapdoor(blockId(level, pos));
    }

    public static boolean isAllowedRestrictedBlockInteraction(Level level, BlockPos pos) {
        return ALLOWED_RESTRICTED_BLOCKS.contains(blockId(level, pos));
    }

    public static boolean isProtectedSpawnCropInteraction(Level level, BlockPos pos) {
        // True only for an immature crop or bush in the spawn area. A mature one, or any block
        // elsewhere, gives false.
        return spawnCropMature(level, pos) == Boolean.FALSE;
    }

    public static boolean canHarvestRestrictedCrop(Level level, BlockPos pos) {
        // Needs both the config flag and a mature crop or bush in the spawn area; anything outside
        // that area gives false.
        return CRCoreServerConfigManager.server().realms_world_allow_crop_harvest && spawnCropMature(level, pos) == Boolean.TRUE;
    }

    // Food, Poké Balls and the Pokédex.
    public static boolean isAllowedRestrictedItem(ItemStack stack) {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        // The && binds tighter than ||, so any food item passes whatever its namespace. Only the
        // _ball and pokedex paths need the cobblemon namespace.
        return !stack.isEmpty() && (stack.getFoodProperties(null) != null || id.getNamespace().equals("cobblemon")
                && (id.getPath().endsWith("_ball") || id.getPath().startsWith("pokedex")));
    }

    // Items whose use changes the world; milk is only drunk.
    public static boolean isProtectedRestrictedItem(ItemStack stack) {
        String id = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
        // Again && binds before ||: an id ending in "bucket" is protected unless it ends in
        // "milk_bucket". So minecraft:water_bucket is protected and minecraft:milk_bucket is not.
        return PROTECTED_ITEMS.contains(id) || id.endsWith("_spawn_egg") || id.endsWith("bucket") && !id.endsWith("milk_bucket");
    }

    // CRCore's NPCs are Cobblemon NPCs too.
    public static boolean isAlwaysAllowedEntityInteraction(Entity target) {
        return target instanceof NPCEntity || target instanceof TrainerMob;
    }

    public static boolean isAllowedEntityInteraction(Entity target) {
        return target instanceof PokemonEntity;
    }

    private static String blockId(Level level, BlockPos pos) {
        // Yields the full id with its namespace, as "minecraft:lever", which is the form the sets
        // and suffix tests expect.
        return BuiltInRegistries.BLOCK.getKey(level.getBlockState(pos).getBlock()).toString();
    }

    private static boolean isDoorOrTrapdoor(String id) {
        return id.endsWith("_door") || id.endsWith("_trapdoor");
    }

    // Whether the crop or berry bush at pos in the spawn area is mature; null when there is none.
    private static Boolean spawnCropMature(Level level, BlockPos pos) {
        BlockPos spawn = RealmsWorldManager.DEFAULT_SPAWN;
        // With the spawn at x 0 and z 0, a crop at x 48, z -30 is inside the area and one at x 49
        // is outside.
        if (level.dimension() != RealmsWorldManager.REALMS_WORLD_KEY
                || Math.max(Math.abs(pos.getX() - spawn.getX()), Math.abs(pos.getZ() - spawn.getZ())) > SPAWN_AREA_RADIUS) {
            return null;
        }
        BlockState state = level.getBlockState(pos);
        if (state.getBlock() instanceof CropBlock crop) {
            // isMaxAge uses each crop's own maximum age.
            return crop.isMaxAge(state);
        }
        // A bush bears berries from age 2.
        return state.getBlock() instanceof SweetBerryBushBlock ? state.getValue(SweetBerryBushBlock.AGE) > 1 : null;
    }
}
