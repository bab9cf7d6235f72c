/*
 * Registers /realmscoin, which opens the coin conversion menu for the player who runs it; the
 * server builds the menu from that player's inventory and shows it under a translated title.
 */
package net.alrinix.crcore.command;

import com.mojang.brigadier.CommandDispatcher;

import net.alrinix.crcore.realmscoin.RealmsCoinConvertMenu;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.world.SimpleMenuProvider;

/** /realmscoin opens the menu that turns coin items into wallet balance. */
public final class RealmsCoinCommand {
    private RealmsCoinCommand() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("realmscoin").executes(ctx -> {
            // getPlayerOrException throws when the source is not a player, so the command fails
            // when run from the console.
            ctx.getSource().getPlayerOrException().openMenu(new SimpleMenuProvider(
                    (containerId, inventory, player) -> new RealmsCoinConvertMenu(containerId, inventory),
                    Component.translatable("container.cobblemonrealms.realmscoin_convert")));
            return 1;
        }));
    }
}
