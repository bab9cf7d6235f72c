/*
 * Registers /crcore with two subcommands: reload, limited to permission level 2, re-reads the
 * server config and re-initialises three managers from the config directory, while version, open
 * to all, reports what ModVersions returns.
 */
package net.alrinix.crcore.command;

import com.mojang.brigadier.CommandDispatcher;

import net.alrinix.crcore.config.CRCoreServerConfigManager;
import net.alrinix.crcore.firstjoinmessage.FirstJoinMessageManager;
import net.alrinix.crcore.shop.ShopConfigManager;
import net.alrinix.crcore.starterkit.StarterKitManager;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.neoforged.fml.loading.FMLPaths;

/** /crcore reload re-reads the configs that are read live; /crcore version shows the mod versions. */
public final class CRCoreCommand {
    private CRCoreCommand() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("crcore")
                .then(Commands.literal("reload")
                        .requires(s -> s.hasPermission(2))
                        .executes(ctx -> {
                            // The server config reloads first, then the three managers in this
                            // fixed order; if one throws, the ones after it are skipped and no
                            // success message is sent.
                            CRCoreServerConfigManager.reload();
                            StarterKitManager.init(FMLPaths.CONFIGDIR.get());
                            FirstJoinMessageManager.init(FMLPaths.CONFIGDIR.get());
                            ShopConfigManager.init(FMLPaths.CONFIGDIR.get());
                            ctx.getSource().sendSuccess(() -> Component.translatable("command.cobblemonrealms.crcore.reloaded"), true);
                            return 1;
                        }))
                .then(Commands.literal("version")
                        .executes(ctx -> {
                            // Passing false keeps the version line private to the caller, unlike
                            // the reload notice, which is broadcast to operators.
                            ctx.getSource().sendSuccess(() -> Component.translatable("command.cobblemonrealms.crcore.version",
                                    ModVersions.crcore(), ModVersions.cobblemon()), false);
                            return 1;
                        })));
    }
}
