/*
 * A container menu whose nine coin slots are emptied when the menu closes. Each coin stack pays
 * its count into the server player's wallet. Any other stack goes back to the inventory or, if it
 * does not fit, drops at the player. TYPE must be set before any instance is made, since the
 * constructor passes it to the superclass.
 */
package net.alrinix.crcore.realmscoin;

import net.alrinix.crcore.currency.CurrencyType;
import net.alrinix.crcore.currency.WalletService;
import net.alrinix.crcore.neoforge.CRItemsNeoForge;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * A one-row chest over the player's inventory. Coins put in are paid into the wallet when the menu
 * closes, one realms coin for 1 REALMS and one corrupted coin for 1 CORRUPTED; anything else goes
 * back to the player.
 */
public class RealmsCoinConvertMenu extends AbstractContainerMenu {
    public static MenuType<RealmsCoinConvertMenu> TYPE;

    /**
     * Each menu gets its own container, so every opening starts empty.
     */
    private final SimpleContainer coins = new SimpleContainer(9);

    public RealmsCoinConvertMenu(int containerId, Inventory playerInventory) {
        super(TYPE, containerId);
        // Menu slots 0 to 8 are the coin row at y 18; the player's slots follow as 9 to 44.
        for (int i = 0; i < 9; i++) {
            addSlot(new Slot(coins, i, 8 + i * 18, 18));
        }
        for (int i = 0; i < 36; i++) {
            // Inventory index 0 to 8 is the hotbar, drawn at y 107, and 9 to 35 are the three main
            // rows. For example, index 20 gives column 2 and row 20/9-1 = 1, so x 44 and y 67.
            addSlot(new Slot(playerInventory, i, 8 + (i % 9) * 18, i < 9 ? 107 : 49 + (i / 9 - 1) * 18));
        }
    }

    // Coins go in by hand; shift-click moves nothing.
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        return true;
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        // On the client the coin slots are left alone; payout and return happen only for a
        // ServerPlayer.
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return;
        }
        for (int i = 0; i < coins.getContainerSize(); i++) {
            // removeItemNoUpdate takes the stack out of its slot, so each slot is paid or returned
            // at most once. For example, a stack of 12 realms coins adds 12 REALMS.
            ItemStack stack = coins.removeItemNoUpdate(i);
            if (stack.isEmpty()) {
                continue;
            }
            if (stack.is(CRItemsNeoForge.REALMS_COIN.get())) {
                WalletService.add(serverPlayer, CurrencyType.REALMS, stack.getCount(), "coin conversion");
            } else if (stack.is(CRItemsNeoForge.CORRUPTED_REALMS_COIN.get())) {
                WalletService.add(serverPlayer, CurrencyType.CORRUPTED, stack.getCount(), "coin conversion");
            } else if (!player.getInventory().add(stack)) {
                player.drop(stack, false);
            }
        }
    }
}
