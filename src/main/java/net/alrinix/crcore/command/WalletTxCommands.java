/*
 * Registers /wallettx and prints one page of the caller's wallet history from
 * WalletHistoryStorage. For each entry it shows the time, the signed change, the currency name,
 * the resulting balance and the reason.
 */
package net.alrinix.crcore.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import net.alrinix.crcore.currency.WalletHistoryStorage;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/** /wallettx [page]: the caller's wallet history, newest first, ten entries a page. */
public final class WalletTxCommands {
    private static final int PAGE_SIZE = 10;

    private WalletTxCommands() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("wallettx")
                .executes(ctx -> show(ctx.getSource(), 1))
                .then(Commands.argument("page", IntegerArgumentType.integer(1))
                        .executes(ctx -> show(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "page")))));
    }

    private static int show(CommandSourceStack source, int page) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        List<WalletHistoryStorage.Entry> entries = WalletHistoryStorage.history(player.getServer(), player.getUUID());
        if (entries.isEmpty()) {
            player.sendSystemMessage(Component.translatable("crcore.wallettx.empty"));
            return 1;
        }
        // This is ceiling division: 23 entries give (23 + 9) / 10 = 3 pages.
        int pages = (entries.size() + PAGE_SIZE - 1) / PAGE_SIZE;
        // A page past the end shows the last page instead of an empty one. The argument's minimum
        // of 1 keeps the page from going below 1.
        int shown = Math.min(page, pages);
        player.sendSystemMessage(Component.translatable("crcore.wallettx.title", shown, pages).withStyle(s -> s.withBold(true)));
        // A new formatter is made on each call and uses the server's default time zone.
        // SimpleDateFormat is not thread-safe, so it is not shared.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // Entries are stored oldest first, so the page is read from the end of the list.
        int newest = entries.size() - 1 - (shown - 1) * PAGE_SIZE;
        // With 23 entries, page 1 starts at index 22 and prints entries 22 down to 13. Page 3
        // starts at index 2, and the i >= 0 bound stops it after index 0, giving three lines.
        for (int i = newest; i > newest - PAGE_SIZE && i >= 0; i--) {
            WalletHistoryStorage.Entry entry = entries.get(i);
            // Non-negative changes get an explicit plus sign; negative ones already carry their
            // minus.
            player.sendSystemMessage(Component.translatable("crcore.wallettx.entry",
                    format.format(new Date(entry.time())),
                    (entry.change() >= 0 ? "+" : "") + entry.change(),
                    Component.translatable(WalletAdminCommands.currencyNameKey(entry.currency())),
                    entry.balanceAfter(),
                    entry.reason()));
        }
        return 1;
    }
}
