/*
 * Registers /crpoke despawnstatue for permission level 2, asking CRPokeDecorState to remove the
 * recorded statue nearest the source position within CRNpcUtil.NEAR_RADIUS and reporting its
 * species. The search radius is the same constant the NPC commands use.
 */
package net.alrinix.crcore.command;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import net.alrinix.crcore.npc.CRNpcUtil;
import net.alrinix.crcore.pokemon.persist.CRPokeDecorState;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;

/** /crpoke despawnstatue: removes the nearest recorded statue within 5 blocks, and its record. */
public final class CRPokeDespawnStatueCommand {
    private static final SimpleCommandExceptionType NONE_NEAR = new SimpleCommandExceptionType(
            Component.translatable("command.cobblemonrealms.crpoke.error.none_near"));

    private CRPokeDespawnStatueCommand() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("crpoke").requires(source -> source.hasPermission(2))
                .then(Commands.literal("despawnstatue").executes(ctx -> despawn(ctx.getSource()))));
    }

    private static int despawn(CommandSourceStack source) throws CommandSyntaxException {
        PokemonEntity statue = CRPokeDecorState.removeNearest(source.getLevel(), source.getPosition(), CRNpcUtil.NEAR_RADIUS);
        // A null result means no statue qualified, so the command fails with a translated error
        // instead of sending a success message.
        if (statue == null) {
            throw NONE_NEAR.create();
        }
        // Only the path of the species identifier is shown, so the namespace does not appear in
        // the message.
        String species = statue.getPokemon().getSpecies().getResourceIdentifier().getPath();
        source.sendSuccess(() -> Component.translatable("command.cobblemonrealms.crpoke.despawned", species), true);
        return 1;
    }
}
