// Stand-in for NeoForge's UseItemOnBlockEvent: a player uses an item on a block; cancelling prevents it.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public class UseItemOnBlockEvent extends Event implements ICancellableEvent {
    private final Player player;
    private final BlockPos pos;
    private final ItemStack stack;

    /**
     * Carries no UseOnContext or use phase, unlike NeoForge's event, which offers both.
     */
    public UseItemOnBlockEvent(Player player, BlockPos pos, ItemStack stack) {
        this.player = player;
        this.pos = pos;
        this.stack = stack;
    }

    public Player getPlayer() {
        return player;
    }

    public BlockPos getPos() {
        return pos;
    }

    public ItemStack getItemStack() {
        return stack;
    }
}
