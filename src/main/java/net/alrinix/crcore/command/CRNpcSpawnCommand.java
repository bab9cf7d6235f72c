/*
 * Resolves a typed id against CRNpcRegistry and spawns that NPC where the command source stands,
 * facing its yaw. One id is routed to TeamRocketMeowthNpc.spawn; every other id is built through
 * CRNpcWorldState with the config's roam and nametag defaults, added to the level, and only then
 * recorded with its roam radius. Both paths end with a broadcast success message naming the id.
 */
package net.alrinix.crcore.command;

import com.cobblemon.mod.common.entity.npc.NPCEntity;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import net.alrinix.crcore.config.CRCoreServerConfig;
import net.alrinix.crcore.config.CRCoreServerConfigManager;
import net.alrinix.crcore.npc.CRNpcDefinition;
import net.alrinix.crcore.npc.CRNpcRegistry;
import net.alrinix.crcore.npc.persist.CRNpcWorldState;
import net.alrinix.crcore.pokemon.TeamRocketMeowthNpc;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

/** /crnpc spawn <id>: a recorded NPC at the caller's position and facing, with the config's defaults. */
public final class CRNpcSpawnCommand {
    private static final DynamicCommandExceptionType UNKNOWN_ID = new DynamicCommandExceptionType(
            id -> Component.translatable("command.cobblemonrealms.crnpc.error.unknown_id", id));
    /**
     * Package-visible so CRPokeSpawnCommand can report its own spawn failures with the same
     * message.
     */
    static final SimpleCommandExceptionType SPAWN_FAILED = new SimpleCommandExceptionType(
            Component.translatable("command.cobblemonrealms.error.spawn_failed"));

    private CRNpcSpawnCommand() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("crnpc").requires(source -> source.hasPermission(2))
                .then(Commands.literal("spawn").then(Commands.argument("id", StringArgumentType.word())
                        .executes(ctx -> spawn(ctx.getSource(), StringArgumentType.getString(ctx, "id"))))));
    }

    private static int spawn(CommandSourceStack source, String id) throws CommandSyntaxException {
        CRNpcDefinition definition = CRNpcRegistry.get(id);
        // An unregistered id fails as a command error before any entity is created.
        if (definition == null) {
            throw UNKNOWN_ID.create(id);
        }
        ServerLevel level = source.getLevel();
        Vec3 pos = source.getPosition();
        // A source without an entity, such as the console, faces yaw 0.
        float yaw = source.getEntity() != null ? source.getEntity().getYRot() : 0.0F;
        // The id must match this constant exactly; this branch passes true and does not read the
        // config values used in the other branch.
        if (TeamRocketMeowthNpc.ID.equals(id)) {
            TeamRocketMeowthNpc.spawn(level, pos, yaw, true);
        } else {
            CRCoreServerConfig config = CRCoreServerConfigManager.server();
            NPCEntity npc = CRNpcWorldState.build(level, pos, yaw, definition,
                    config.npc_roam_enabled, config.npc_nametag_visible);
            // If addFreshEntity returns false, the command aborts before onNpcSpawned, so no
            // record is written for an NPC that never entered the world.
            if (!level.addFreshEntity(npc)) {
                throw SPAWN_FAILED.create();
            }
            CRNpcWorldState.onNpcSpawned(npc, id, config.npc_roam_enabled, config.npc_roam_radius,
                    config.npc_nametag_visible);
        }
        source.sendSuccess(() -> Component.translatable("command.cobblemonrealms.crnpc.spawned", id), true);
        return 1;
    }
}
