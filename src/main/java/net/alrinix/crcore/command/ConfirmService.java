package net.alrinix.crcore.command;

import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Confirmation prompts. A prompt is shown with clickable [Confirm] and [Cancel] that run
 * /wallet confirm|cancel <id>; its action runs at most once, and only for the player it was shown
 * to. Prompts expire after 60 seconds.
 */
public final class ConfirmService {
    /**
     * 60 seconds at 20 ticks per second is 1200 ticks.
     */
    private static final int EXPIRY_TICKS = 60 * 20;
    private static final Map<String, Prompt> PROMPTS = new ConcurrentHashMap<>();

    private ConfirmService() {
    }

    private static final class Prompt {
        private final UUID playerId;
        private final int openedAtTick;
        /**
         * Set after open by attachConfirm. A prompt confirmed before that is still consumed, but
         * runs nothing.
         */
        private volatile Runnable onConfirm;

        private Prompt(UUID playerId, int openedAtTick) {
            this.playerId = playerId;
            this.openedAtTick = openedAtTick;
        }
    }

    public static String open(ServerPlayer player, Component title, Component... lines) {
        // An 8-character id taken from a random UUID, carried in the click commands.
        String id = UUID.randomUUID().toString().substring(0, 8);
        // The opening tick comes from the server's counter, which tick() compares against.
        PROMPTS.put(id, new Prompt(player.getUUID(), player.getServer().getTickCount()));
        player.sendSystemMessage(title);
        for (Component line : lines) {
            player.sendSystemMessage(line);
        }
        player.sendSystemMessage(Component.empty()
                .append(button("crcore.confirm.button.confirm", ChatFormatting.GREEN, "/wallet confirm " + id))
                .append(" ")
                .append(button("crcore.confirm.button.cancel", ChatFormatting.RED, "/wallet cancel " + id)));
        return id;
    }

    private static MutableComponent button(String key, ChatFormatting color, String command) {
        return Component.translatable(key).withStyle(color)
                .withStyle(s -> s.withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, command)));
    }

    /** Stores the action of a prompt opened for this player; other ids are ignored. */
    public static void attachConfirm(ServerPlayer player, String confirmId, Runnable onConfirm) {
        Prompt prompt = PROMPTS.get(confirmId);
        // Ids that are unknown or belong to another player are ignored, so no one can attach an
        // action to someone else's prompt.
        if (prompt != null && prompt.playerId.equals(player.getUUID())) {
            prompt.onConfirm = onConfirm;
        }
    }

    /** Runs the prompt's action once; false when there is no such prompt for the player. */
    public static boolean confirm(ServerPlayer player, String confirmId) {
        Prompt prompt = take(player, confirmId);
        if (prompt == null) {
            return false;
        }
        if (prompt.onConfirm != null) {
            prompt.onConfirm.run();
        }
        return true;
    }

    /**
     * Consumes the prompt without running its action. false when it is unknown or not this
     * player's.
     */
    public static boolean cancel(ServerPlayer player, String confirmId) {
        return take(player, confirmId) != null;
    }

    private static Prompt take(ServerPlayer player, String confirmId) {
        Prompt prompt = PROMPTS.get(confirmId);
        // A wrong player gets null, just like an unknown id, and the prompt stays open for its
        // owner.
        if (prompt == null || !prompt.playerId.equals(player.getUUID())) {
            return null;
        }
        // remove(key, value) lets only one of two quick clicks win, so the action cannot run twice.
        return PROMPTS.remove(confirmId, prompt) ? prompt : null;
    }

    /**
     * Expects one call per server tick. Expired prompts are dropped, and their owner is told if
     * still online.
     */
    public static void tick(MinecraftServer server) {
        int now = server.getTickCount();
        Iterator<Map.Entry<String, Prompt>> it = PROMPTS.entrySet().iterator();
        while (it.hasNext()) {
            Prompt prompt = it.next().getValue();
            // Example: a prompt opened at tick 100 expires on the first call at tick 1300 or
            // later.
            if (now - prompt.openedAtTick >= EXPIRY_TICKS) {
                it.remove();
                ServerPlayer player = server.getPlayerList().getPlayer(prompt.playerId);
                if (player != null) {
                    player.sendSystemMessage(Component.translatable("crcore.confirm.expired").withStyle(ChatFormatting.GRAY));
                }
            }
        }
    }

    /**
     * Drops every prompt of one player without sending the expiry message.
     */
    public static void clear(UUID playerId) {
        PROMPTS.values().removeIf(prompt -> prompt.playerId.equals(playerId));
    }

    /**
     * Empties all prompts without notifying anyone.
     */
    public static void clearAll() {
        PROMPTS.clear();
    }
}
