/*
 * Registers /crnpc despawnstatue for permission level 2, finding the nearest CRCore NPC with
 * CRNpcUtil.nearestOrThrow, which fails the command when none is found. Every NPC it finds is
 * removed through TeamRocketMeowthNpc.remove.
 */
package net.alrinix.crcore.command;

import com.cobblemon.mod.common.entity.npc.NPCEntity;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.alrinix.crcore.npc.CRNpcUtil;
import net.alrinix.crcore.pokemon.TeamRocketMeowthNpc;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;

/** /crnpc despawnstatue: removes the nearest CRCore NPC within 5 blocks, and its record. */
public final class CRNpcDespawnStatueCommand {
    private CRNpcDespawnStatueCommand() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("crnpc").requires(source -> source.hasPermission(2))
                .then(Commands.literal("despawnstatue").executes(ctx -> despawn(ctx.getSource()))));
    }

    private static int despawn(CommandSourceStack source) throws CommandSyntaxException {
        NPCEntity npc = CRNpcUtil.nearestOrThrow(source);
        // The id is read before removal so the success message can still name the NPC.
        String id = CRNpcUtil.getCRCoreNpcId(npc);
        TeamRocketMeowthNpc.remove(npc);
        source.sendSuccess(() -> Component.translatable("command.cobblemonrealms.crnpc.despawned", id), true);
        return 1;
    }
}
