/*
 * Reads a name-to-url map from a JSONC config file and registers one command per entry; each
 * command shows the url as yellow chat text with an open-url click action. The file is read
 * through StarterKitJsonComments.readConfig with a default body. Any exception while reading or
 * registering is logged and stops registration of the remaining links, leaving commands already
 * registered in place.
 */
package net.alrinix.crcore.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.logging.LogUtils;

import java.nio.file.Path;
import java.util.Map;

import net.alrinix.crcore.starterkit.StarterKitJsonComments;
import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.neoforged.fml.loading.FMLPaths;

import org.slf4j.Logger;

/**
 * Link commands from config/crcore/links.jsonc: each entry "name": "url" becomes a command /name
 * that sends the clickable link. Read when commands are registered (server start and /reload).
 */
public final class LinkCommands {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final String DEFAULT = """
{
  // Each entry becomes a command that sends a clickable link, e.g. "discord": "https://discord.gg/..." gives /discord.
  "links": {}
}
""";

    private record LinkFile(Map<String, String> links) {
    }

    private LinkCommands() {
    }

    public static void registerAll(CommandDispatcher<CommandSourceStack> dispatcher, CommandBuildContext buildContext,
                                   Commands.CommandSelection selection) {
        Path file = FMLPaths.CONFIGDIR.get().resolve("crcore").resolve("links.jsonc");
        try {
            LinkFile parsed = StarterKitJsonComments.readConfig(file, DEFAULT, LinkFile.class);
            // A null result or a null links map means no link commands are added.
            if (parsed == null || parsed.links() == null) {
                return;
            }
            // Each name becomes a top-level literal with no permission requirement, and the url
            // string is used unchanged both as the shown text and as the click target.
            parsed.links().forEach((name, url) -> dispatcher.register(Commands.literal(name).executes(ctx -> {
                ctx.getSource().sendSystemMessage(Component.literal(url).withStyle(ChatFormatting.YELLOW)
                        .withStyle(s -> s.withClickEvent(new ClickEvent(ClickEvent.Action.OPEN_URL, url))));
                return 1;
            })));
        } catch (Exception e) {
            LOGGER.error("[CRCore][Links] Failed to read {}", file, e);
        }
    }
}
