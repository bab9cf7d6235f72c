/*
 * Registers /crpoke spawn for permission level 2: the typed species is lower-cased, checked
 * against Cobblemon's PokemonSpecies registry, and handed to CRPokeDecorState.spawn with the
 * source position and yaw. An unknown species or a null from spawn becomes a command error;
 * otherwise a broadcast message names the species.
 */
package net.alrinix.crcore.command;

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;

import java.util.Locale;

import net.alrinix.crcore.pokemon.persist.CRPokeDecorState;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;

/** /crpoke spawn <species>: a recorded Pokémon statue at the caller's position and facing. */
public final class CRPokeSpawnCommand {
    private static final DynamicCommandExceptionType UNKNOWN_SPECIES = new DynamicCommandExceptionType(
            species -> Component.translatable("command.cobblemonrealms.crpoke.error.unknown_species", species));

    private CRPokeSpawnCommand() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("crpoke").requires(source -> source.hasPermission(2))
                .then(Commands.literal("spawn").then(Commands.argument("species", StringArgumentType.word())
                        .executes(ctx -> spawn(ctx.getSource(), StringArgumentType.getString(ctx, "species"))))));
    }

    private static int spawn(CommandSourceStack source, String typed) throws CommandSyntaxException {
        // Cobblemon's species ids are lower case.
        String species = typed.toLowerCase(Locale.ROOT);
        // The error echoes the text as typed, while the lookup, the spawn and the success message
        // use the lower-cased form.
        if (PokemonSpecies.INSTANCE.getByName(species) == null) {
            throw UNKNOWN_SPECIES.create(typed);
        }
        // A source with no entity, such as the console, gives yaw 0.
        float yaw = source.getEntity() != null ? source.getEntity().getYRot() : 0.0F;
        if (CRPokeDecorState.spawn(source.getLevel(), source.getPosition(), yaw, species) == null) {
            // Reuses the NPC spawn command's exception, so both kinds of spawn failure read the
            // same.
            throw CRNpcSpawnCommand.SPAWN_FAILED.create();
        }
        source.sendSuccess(() -> Component.translatable("command.cobblemonrealms.crpoke.spawned", species), true);
        return 1;
    }
}
