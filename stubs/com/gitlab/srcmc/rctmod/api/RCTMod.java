// Stand-in for RCT's RCTMod: the mod's single instance and its trainer manager.
package com.gitlab.srcmc.rctmod.api;

import com.gitlab.srcmc.rctmod.world.entities.TrainerMob;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;

import com.gitlab.srcmc.rctmod.api.service.TrainerManager;

public final class RCTMod {
    private static final RCTMod INSTANCE = new RCTMod();
    /**
     * Unlike RCT, which loads trainer data from data packs, this manager holds only what is passed
     * to its register method.
     */
    private final TrainerManager trainerManager = new TrainerManager();

    private RCTMod() {
    }

    public static RCTMod getInstance() {
        return INSTANCE;
    }

    public TrainerManager getTrainerManager() {
        return trainerManager;
    }

    /** RCT's "rctmod trainer summon <id> <x> <y> <z>": spawns a trainer there, in the source's level. */
    public static void registerCommands(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("rctmod").requires(s -> s.hasPermission(2))
                .then(Commands.literal("trainer").then(Commands.literal("summon")
                        .then(Commands.argument("trainerId", StringArgumentType.word())
                                .then(Commands.argument("x", IntegerArgumentType.integer())
                                        .then(Commands.argument("y", IntegerArgumentType.integer())
                                                .then(Commands.argument("z", IntegerArgumentType.integer())
                                                        .executes(ctx -> {
                                                            TrainerMob mob = new TrainerMob(ctx.getSource().getLevel(), StringArgumentType.getString(ctx, "trainerId"));
                                                            mob.setPos(IntegerArgumentType.getInteger(ctx, "x") + 0.5D, IntegerArgumentType.getInteger(ctx, "y"),
                                                                    IntegerArgumentType.getInteger(ctx, "z") + 0.5D);
                                                            return ctx.getSource().getLevel().addFreshEntity(mob) ? 1 : 0;
                                                        }))))))));
    }
}
