/*
 * Client screen listing watchable arena instances, refilled whenever the server sends an
 * ArenaSpectateStateS2C payload. Rows, the refresh and close buttons and a paging arrow are
 * rebuilt by init after every state update and page change. Choosing a row sends a SPECTATE action
 * with that instance id and closes the screen. Refresh sends REFRESH with an empty id and waits
 * for the next state.
 */
package net.alrinix.crcore.client.arena;

import java.util.List;

import net.alrinix.crcore.network.CRCorePayloads.*;
import net.alrinix.crcore.network.WalletNet;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** The spectate counterpart of ArenaPvpScreen, sharing its texts: 8 arenas a page; a row asks to watch one. */
public final class ArenaSpectateScreen extends Screen {
    private static final String KEY_PREFIX = "gui.cobblemonrealms.arena.";
    private List<ArenaSpectateEntry> entries = List.of();
    private int page;

    public ArenaSpectateScreen() {
        super(Component.translatable(KEY_PREFIX + "spectate.title"));
    }

    public void applyState(ArenaSpectateStateS2C payload) {
        entries = List.copyOf(payload.entries());
        // Clamps the page when the list shrinks. For example, with page 1 showing, an update down
        // to 5 entries drops it to page 0.
        page = Math.min(page, maxPage());
        // A payload can arrive before the screen is opened, so widgets are built only once
        // minecraft is set.
        if (minecraft != null) {
            init();
        }
    }

    @Override
    protected void init() {
        clearWidgets();
        int cx = width / 2;
        int footerY = height - 40;
        // Page p shows indices 8p to 8p + 7, cut off at the end of the list.
        for (int i = page * 8; i < Math.min(entries.size(), page * 8 + 8); i++) {
            ArenaSpectateEntry e = entries.get(i);
            // Room numbers are shown one-based, and a negative level cap shows as a dash.
            Component label = Component.translatable(KEY_PREFIX + "spectate.entry", e.arenaTypeName(), e.roomIndex() + 1, e.trainerName(),
                    e.challengerName(), e.stateLabel(), e.levelCap() < 0 ? "-" : e.levelCap(), e.spectatorCount());
            addRenderableWidget(Button.builder(label, b -> {
                send(ArenaSpectateAction.SPECTATE, e.instanceId());
                onClose();
            }).bounds(cx - 200, 42 + (i % 8) * 22, 400, 20).build());
        }
        addRenderableWidget(Button.builder(Component.translatable(KEY_PREFIX + "pvp.refresh"), b -> send(ArenaSpectateAction.REFRESH, ""))
                .bounds(cx - 95, footerY, 90, 20).build());
        addRenderableWidget(Button.builder(Component.translatable(KEY_PREFIX + "pvp.close"), b -> onClose()).bounds(cx + 5, footerY, 90, 20).build());
        // One arrow pages forward, wrapping around.
        if (maxPage() > 0) {
            addRenderableWidget(Button.builder(Component.literal(">"), b -> {
                // With two pages, page 0 goes to 1, and page 1 wraps back to 0.
                page = page < maxPage() ? page + 1 : 0;
                init();
            }).bounds(cx + 105, footerY, 20, 20).build());
        }
    }

    private int maxPage() {
        // Last zero-based page: 8 entries give 0, 9 give 1, and 17 give 2.
        return Math.max(0, (entries.size() - 1) / 8);
    }

    private static void send(ArenaSpectateAction action, String instanceId) {
        WalletNet.sendToServer(new ArenaSpectateActionC2S(action, instanceId));
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        renderBackground(g, mouseX, mouseY, partialTick);
        super.render(g, mouseX, mouseY, partialTick);
        g.drawCenteredString(font, title, width / 2, 18, 0xFFFFFF);
        if (entries.isEmpty()) {
            g.drawCenteredString(font, Component.translatable(KEY_PREFIX + "spectate.empty"), width / 2, height / 2 - 10, 0xAAAAAA);
        } else if (maxPage() > 0) {
            // The page label is shown one-based and only when there is more than one page.
            g.drawCenteredString(font, Component.translatable(KEY_PREFIX + "pvp.page", page + 1, maxPage() + 1), width / 2, height - 55, 0xAAAAAA);
        }
    }

    public void onClose() {
        Minecraft.getInstance().setScreen(null);
    }
}
