/*
 * Operator commands over the NPC records held by CRNpcWorldState.store(): list prints one line per
 * record, save writes them out, and reload reads them back. list and reload return the record
 * count as their command result, so an empty store yields 0, and save returns 1 or 0 depending on
 * whether the store's save succeeded.
 */
package net.alrinix.crcore.command;

import com.mojang.brigadier.CommandDispatcher;

import java.util.List;
import java.util.Locale;

import net.alrinix.crcore.npc.persist.CRNpcWorldState;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;

/** /crnpcworld list|save|reload: the recorded NPCs, written to or read again from their file. */
public final class CRNpcWorldCommand {
    private CRNpcWorldCommand() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("crnpcworld").requires(source -> source.hasPermission(2))
                .then(Commands.literal("list").executes(ctx -> list(ctx.getSource())))
                .then(Commands.literal("save").executes(ctx -> save(ctx.getSource())))
                .then(Commands.literal("reload").executes(ctx -> {
                    CRNpcWorldState.store().reload();
                    // The count is taken after the reload, so it reflects the records just read.
                    int count = CRNpcWorldState.store().all().size();
                    ctx.getSource().sendSuccess(() -> Component.translatable("command.cobblemonrealms.crnpcworld.reloaded", count), true);
                    return count;
                })));
    }

    private static int list(CommandSourceStack source) {
        List<CRNpcWorldState.NpcRecord> records = CRNpcWorldState.store().all();
        source.sendSuccess(() -> Component.translatable("command.cobblemonrealms.crnpcworld.list.header", records.size()), false);
        for (CRNpcWorldState.NpcRecord record : records) {
            // Locale.ROOT keeps a dot as the decimal separator whatever the server's locale; a
            // record at 12.34, 64, -3.5 prints as "12.3 64.0 -3.5" after the dimension.
            String where = String.format(Locale.ROOT, "%s %.1f %.1f %.1f", record.dimension, record.x, record.y, record.z);
            // Fixed NPCs show "fixed"; roaming ones show their stored radius, such as "roam 12".
            String roam = record.roam ? "roam " + record.roam_radius : "fixed";
            source.sendSuccess(() -> Component.translatable("command.cobblemonrealms.crnpcworld.list.entry",
                    record.id, where, roam), false);
        }
        return records.size();
    }

    private static int save(CommandSourceStack source) {
        if (!CRNpcWorldState.store().save()) {
            source.sendFailure(Component.translatable("command.cobblemonrealms.crnpcworld.save_failed"));
            return 0;
        }
        source.sendSuccess(() -> Component.translatable("command.cobblemonrealms.crnpcworld.saved"), true);
        return 1;
    }
}
