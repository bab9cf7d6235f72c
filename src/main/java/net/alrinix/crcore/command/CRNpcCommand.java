/*
 * Operator commands that change how the nearest CRCore NPC moves or whether its name tag shows,
 * and that write the choice into that NPC's saved record when one exists. Both paths find the NPC
 * with CRNpcUtil.nearestOrThrow, change the live entity first, then update and save the record
 * through CRNpcWorldState.store(), and finally report the NPC's id. An NPC with no record is still
 * changed in the world, but the change is not saved.
 */
package net.alrinix.crcore.command;

import com.cobblemon.mod.common.entity.npc.NPCEntity;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.alrinix.crcore.config.CRCoreServerConfig;
import net.alrinix.crcore.config.CRCoreServerConfigManager;
import net.alrinix.crcore.npc.CRNpcRoamLimiter;
import net.alrinix.crcore.npc.CRNpcUtil;
import net.alrinix.crcore.npc.persist.CRNpcWorldState;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;

/** /crnpc roam <on|off> [radius] and /crnpc nametag <on|off> on the nearest CRCore NPC, kept in its record. */
public final class CRNpcCommand {
    private CRNpcCommand() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("crnpc").requires(source -> source.hasPermission(2))
                .then(Commands.literal("roam")
                        .then(Commands.literal("on").executes(ctx -> roam(ctx.getSource(), true, 0))
                                .then(Commands.argument("radius", IntegerArgumentType.integer(1)).executes(ctx ->
                                        roam(ctx.getSource(), true, IntegerArgumentType.getInteger(ctx, "radius")))))
                        .then(Commands.literal("off").executes(ctx -> roam(ctx.getSource(), false, 0))))
                .then(Commands.literal("nametag")
                        .then(Commands.literal("on").executes(ctx -> nametag(ctx.getSource(), true)))
                        .then(Commands.literal("off").executes(ctx -> nametag(ctx.getSource(), false)))));
    }

    /** A radius of 0 keeps the recorded one (or the config default when there is none). */
    private static int roam(CommandSourceStack source, boolean on, int radius) throws CommandSyntaxException {
        NPCEntity npc = CRNpcUtil.nearestOrThrow(source);
        CRNpcWorldState.NpcRecord record = CRNpcWorldState.store().get(npc);
        CRCoreServerConfig config = CRCoreServerConfigManager.server();
        // An explicit radius wins, else a positive recorded radius, else the config default; for
        // example, no argument with a recorded radius of 12 and a config default of 8 gives 12.
        int wanted = radius > 0 ? radius : record != null && record.roam_radius > 0 ? record.roam_radius : config.npc_roam_radius;
        // The config maximum caps whichever value was chosen, so asking for 50 with a maximum of
        // 32 applies 32.
        int applied = Math.min(wanted, config.npc_roam_max_radius);
        // Roaming switches movement and AI on together; off makes the NPC immovable and disables
        // its AI.
        npc.setMovable(on);
        npc.setNoAi(!on);
        if (record != null) {
            record.roam = on;
            // Turning roam off leaves the stored radius alone, so a later "roam on" without a
            // radius returns to it.
            if (on) {
                record.roam_radius = applied;
            }
            CRNpcWorldState.store().save();
        }
        String id = CRNpcUtil.getCRCoreNpcId(npc);
        source.sendSuccess(() -> on
                ? Component.translatable("command.cobblemonrealms.crnpc.roam.on", id, applied)
                : Component.translatable("command.cobblemonrealms.crnpc.roam.off", id), true);
        return 1;
    }

    private static int nametag(CommandSourceStack source, boolean visible) throws CommandSyntaxException {
        NPCEntity npc = CRNpcUtil.nearestOrThrow(source);
        CRNpcRoamLimiter.applyNametag(npc, visible);
        CRNpcWorldState.NpcRecord record = CRNpcWorldState.store().get(npc);
        if (record != null) {
            record.nametag = visible;
            CRNpcWorldState.store().save();
        }
        String id = CRNpcUtil.getCRCoreNpcId(npc);
        source.sendSuccess(() -> Component.translatable(
                "command.cobblemonrealms.crnpc.nametag." + (visible ? "on" : "off"), id), true);
        return 1;
    }
}
