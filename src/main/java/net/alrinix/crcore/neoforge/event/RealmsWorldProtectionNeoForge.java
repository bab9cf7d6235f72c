/*
 * Applies the realms world access rules to NeoForge interaction events by cancelling them. Each
 * handler takes the acting entity and the relevant block, item or target from its event and passes
 * them to one of two checks. The first, refuse, cancels when a rule says so and the actor is a
 * restricted server player without bypass. The second, blockUse, weighs the block and item
 * allowances. The rules themselves come from the static imports of RealmsWorldAccess.
 */
package net.alrinix.crcore.neoforge.event;

import static net.alrinix.crcore.realmsworld.RealmsWorldAccess.*;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.entity.player.UseItemOnBlockEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

/** The realms world's rules on the game's events, for players there without bypass. */
public final class RealmsWorldProtectionNeoForge {
    private RealmsWorldProtectionNeoForge() {
    }

    /**
     * Right clicks on a block and item use on a block both go through blockUse, so both ways into
     * block interaction get the same decision.
     */
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        blockUse(event, event.getEntity(), event.getPos(), event.getItemStack());
    }

    public static void onUseItemOnBlock(UseItemOnBlockEvent event) {
        blockUse(event, event.getPlayer(), event.getPos(), event.getItemStack());
    }

    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        // Only items that the access rules mark as protected are refused; use of any other item
        // goes through.
        refuse(event, event.getEntity(), isProtectedRestrictedItem(event.getItemStack()));
    }

    public static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
        // Left clicks, breaking, trampling and attacks pass true, so they are refused whenever the
        // player checks in refuse hold.
        refuse(event, event.getEntity(), true);
    }

    public static void onBreakBlock(BlockEvent.BreakEvent event) {
        refuse(event, event.getPlayer(), true);
    }

    public static void onFarmlandTrample(BlockEvent.FarmlandTrampleEvent event) {
        refuse(event, event.getEntity(), true);
    }

    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        refuse(event, event.getEntity(), isRefusedTarget(event.getTarget()));
    }

    public static void onEntityInteractSpecific(PlayerInteractEvent.EntityInteractSpecific event) {
        refuse(event, event.getEntity(), isRefusedTarget(event.getTarget()));
    }

    public static void onAttackEntity(AttackEntityEvent event) {
        refuse(event, event.getEntity(), true);
    }

    /**
     * A target is refused only when it is in neither the always-allowed nor the allowed set.
     */
    private static boolean isRefusedTarget(Entity target) {
        return !isAlwaysAllowedEntityInteraction(target) && !isAllowedEntityInteraction(target);
    }

    private static void refuse(ICancellableEvent event, Entity entity, boolean refused) {
        // Non-player entities, and client-side copies of events where the entity is no
        // ServerPlayer, are never cancelled here.
        if (refused && entity instanceof ServerPlayer player && isRestricted(player) && !canBypassRestrictions(player)) {
            event.setCanceled(true);
        }
    }

    // As the block mixins: spawn crops are refused even with bypass.
    private static void blockUse(ICancellableEvent event, Entity entity, BlockPos pos, ItemStack stack) {
        // Players who are not restricted return before any lookup, so none of the allowances below
        // are checked for them.
        if (!(entity instanceof ServerPlayer player) || !isRestricted(player)) {
            return;
        }
        Level level = player.level();
        // Any one allowance is enough: bypass, an always-allowed block, an allowed held item, an
        // allowed block interaction, or a crop the player may harvest.
        boolean allowed = canBypassRestrictions(player) || isAlwaysAllowedBlockInteraction(level, pos) || isAllowedRestrictedItem(stack)
                || isAllowedRestrictedBlockInteraction(level, pos) || canHarvestRestrictedCrop(level, pos);
        if (isProtectedSpawnCropInteraction(level, pos) || !allowed) {
            event.setCanceled(true);
        }
    }
}
