/*
 * Client screen that lists arena types from a server state payload as a two-column grid of join
 * buttons, nine rows and 18 entries per page. applyState replaces the entry list, clamps the page
 * and rebuilds the widgets. Each entry button sends a JOIN action carrying that entry's arena type
 * id and closes the screen, while Refresh sends a REFRESH action with an empty id. render draws
 * the title, empty-state text, page label and tooltips. tooltipAt recomputes the grid geometry
 * used by rebuildWidgets, so any layout change must be made in both places.
 */
package net.alrinix.crcore.client.arena;

import java.util.ArrayList;
import java.util.List;

import net.alrinix.crcore.network.CRCorePayloads;
import net.alrinix.crcore.network.WalletNet;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public final class ArenaPvpScreen extends Screen {
    /**
     * Two 200-wide columns with a 12-pixel gap make a 412-pixel block centred on screen. Rows step
     * by 21 for 20-high buttons, leaving a 1-pixel gap, so the ninth row spans y 210 to 230.
     */
    private static final int COLUMNS = 2;
    private static final int MAX_ROWS = 9;
    private static final int BUTTON_WIDTH = 200;
    private static final int BUTTON_HEIGHT = 20;
    private static final int COLUMN_GAP = 12;
    private static final int ROW_SPACING = 21;
    private static final int CONTENT_START_Y = 42;
    /**
     * Footer buttons sit 40 pixels above the bottom edge, and the page label sits 55 above it,
     * just over the footer row.
     */
    private static final int FOOTER_Y_OFFSET = 40;
    private static final int PAGE_LABEL_Y_OFFSET = 55;

    private final Screen parent;
    /**
     * Starts empty, so render shows the empty message until the first payload arrives.
     */
    private List<CRCorePayloads.ArenaPvpEntry> entries = List.of();
    /**
     * Zero-based page shown; applyState and the arrow buttons keep it within 0..maxPage.
     */
    private int pageIndex = 0;
    private Button refreshButton;
    private Button closeButton;
    private Button previousPageButton;
    private Button nextPageButton;

    public ArenaPvpScreen(Screen parent) {
        super(Component.translatable("gui.cobblemonrealms.arena.pvp.title"));
        this.parent = parent;
    }

    /**
     * Copies the entries and clamps the page when the list shrank: 40 entries give maxPage
     * (40-1)/18 = 2, and an empty list gives -1/18 = 0 through integer division toward zero.
     * minecraft is null until the screen has been initialised, and init then builds the widgets.
     */
    public void applyState(CRCorePayloads.ArenaPvpStateS2C payload) {
        this.entries = List.copyOf(payload.entries());
        int maxPage = Math.max(0, (this.entries.size() - 1) / entriesPerPage());
        this.pageIndex = Math.min(this.pageIndex, maxPage);
        if (this.minecraft != null) {
            this.rebuildWidgets();
        }
    }

    @Override
    protected void init() {
        this.rebuildWidgets();
    }

    /**
     * Clears every widget first, so entry buttons from an earlier page or payload disappear. Each
     * button's click handler captures its own entry.
     */
    protected void rebuildWidgets() {
        this.clearWidgets();
        int centerX = this.width / 2;
        int totalWidth = (COLUMNS * BUTTON_WIDTH) + COLUMN_GAP;
        int startX = centerX - (totalWidth / 2);
        int entriesPerPage = entriesPerPage();
        int start = this.pageIndex * entriesPerPage;

        for (int i = 0; i < entriesPerPage; i++) {
            int entryIndex = start + i;
            if (entryIndex >= this.entries.size()) {
                break;
            }

            CRCorePayloads.ArenaPvpEntry entry = this.entries.get(entryIndex);
            int column = i % COLUMNS;
            int row = i / COLUMNS;
            int x = startX + column * (BUTTON_WIDTH + COLUMN_GAP);
            int y = CONTENT_START_Y + row * ROW_SPACING;
            this.addRenderableWidget(Button.builder(buttonLabel(entry), button -> {
                WalletNet.sendToServer(new CRCorePayloads.ArenaPvpActionC2S(CRCorePayloads.ArenaPvpAction.JOIN, entry.arenaTypeId()));
                this.onClose();
            }).bounds(x, y, BUTTON_WIDTH, BUTTON_HEIGHT).build());
        }

        // Refresh spans centerX-95 to centerX-5 and Close spans centerX+5 to centerX+95, leaving a
        // 10-pixel gap at the centre.
        this.refreshButton = this.addRenderableWidget(Button.builder(Component.translatable("gui.cobblemonrealms.arena.pvp.refresh"), button ->
            WalletNet.sendToServer(new CRCorePayloads.ArenaPvpActionC2S(CRCorePayloads.ArenaPvpAction.REFRESH, ""))
        ).bounds(centerX - 95, this.height - FOOTER_Y_OFFSET, 90, BUTTON_HEIGHT).build());

        this.closeButton = this.addRenderableWidget(Button.builder(Component.translatable("gui.cobblemonrealms.arena.pvp.close"), button -> this.onClose())
            .bounds(centerX + 5, this.height - FOOTER_Y_OFFSET, 90, BUTTON_HEIGHT)
            .build());

        // The arrow fields are reset to null, and arrows appear only with more than one page, at
        // centerX-125 and centerX+105; each is greyed out at its end of the range. The next
        // handler uses the maxPage captured here, which stays current because applyState rebuilds
        // the widgets.
        int maxPage = Math.max(0, (this.entries.size() - 1) / entriesPerPage);
        this.previousPageButton = null;
        this.nextPageButton = null;
        if (maxPage > 0) {
            this.previousPageButton = this.addRenderableWidget(Button.builder(Component.literal("<"), button -> {
                if (this.pageIndex > 0) {
                    this.pageIndex--;
                    this.rebuildWidgets();
                }
            }).bounds(centerX - 125, this.height - FOOTER_Y_OFFSET, 20, BUTTON_HEIGHT).build());
            this.previousPageButton.active = this.pageIndex > 0;

            this.nextPageButton = this.addRenderableWidget(Button.builder(Component.literal(">"), button -> {
                if (this.pageIndex < maxPage) {
                    this.pageIndex++;
                    this.rebuildWidgets();
                }
            }).bounds(centerX + 105, this.height - FOOTER_Y_OFFSET, 20, BUTTON_HEIGHT).build());
            this.nextPageButton.active = this.pageIndex < maxPage;
        }
    }

    /**
     * Name, a white dash, then the state in gold when occupied or green otherwise, plus a yellow
     * asterisk for a recent unlock.
     */
    private Component buttonLabel(CRCorePayloads.ArenaPvpEntry entry) {
        return Component.literal(entry.arenaTypeName())
            .append(Component.literal(" - ").withStyle(ChatFormatting.WHITE))
            .append(Component.literal(entry.visualState()).withStyle(entry.occupied() ? ChatFormatting.GOLD : ChatFormatting.GREEN))
            .append(entry.recentUnlock() ? Component.literal(" *").withStyle(ChatFormatting.YELLOW) : Component.empty());
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // The tooltip is drawn after super.render, so it sits above the widgets. With no entries
        // only the title and empty message are drawn, so no tooltip or page label appears.
        this.renderBackground(guiGraphics, mouseX, mouseY, partialTick);
        super.render(guiGraphics, mouseX, mouseY, partialTick);

        int centerX = this.width / 2;
        guiGraphics.drawCenteredString(this.font, this.title, centerX, 18, 0xFFFFFF);

        if (this.entries.isEmpty()) {
            guiGraphics.drawCenteredString(this.font, Component.translatable("gui.cobblemonrealms.arena.pvp.empty"), centerX, (this.height / 2) - 10, 0xAAAAAA);
            return;
        }

        int entriesPerPage = entriesPerPage();
        int start = this.pageIndex * entriesPerPage;
        List<FormattedCharSequence> tooltip = tooltipAt(mouseX, mouseY, start);
        if (!tooltip.isEmpty()) {
            guiGraphics.renderTooltip(this.font, tooltip, mouseX, mouseY);
        }

        // The page label appears only with more than one page. The total rounds up, so 40 entries
        // show a total of (40+17)/18 = 3.
        if (this.entries.size() > entriesPerPage) {
            guiGraphics.drawCenteredString(
                this.font,
                Component.translatable("gui.cobblemonrealms.arena.pvp.page", this.pageIndex + 1, Math.max(1, (this.entries.size() + entriesPerPage - 1) / entriesPerPage)),
                centerX,
                this.height - PAGE_LABEL_Y_OFFSET,
                0xAAAAAA
            );
        }
    }

    /**
     * Hit-testing repeats the layout from rebuildWidgets with bounds inclusive on both edges, so a
     * button matches a 201 by 21 pixel area. Entry tooltips win over footer ones, and the first
     * matching entry ends the scan. The page arrows get no tooltip.
     */
    private List<FormattedCharSequence> tooltipAt(int mouseX, int mouseY, int startIndex) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        int centerX = this.width / 2;
        int totalWidth = (COLUMNS * BUTTON_WIDTH) + COLUMN_GAP;
        int startX = centerX - (totalWidth / 2);
        int entriesPerPage = entriesPerPage();
        for (int i = 0; i < entriesPerPage; i++) {
            int entryIndex = startIndex + i;
            if (entryIndex >= this.entries.size()) {
                break;
            }

            int column = i % COLUMNS;
            int row = i / COLUMNS;
            int x = startX + column * (BUTTON_WIDTH + COLUMN_GAP);
            int y = CONTENT_START_Y + row * ROW_SPACING;
            if (mouseX < x || mouseX > x + BUTTON_WIDTH || mouseY < y || mouseY > y + BUTTON_HEIGHT) {
                continue;
            }

            CRCorePayloads.ArenaPvpEntry entry = this.entries.get(entryIndex);
            lines.add(Component.literal(entry.arenaTypeName()).withStyle(ChatFormatting.GOLD).getVisualOrderText());
            lines.add(Component.translatable("gui.cobblemonrealms.arena.pvp.tooltip.state", entry.visualState()).getVisualOrderText());
            lines.add(Component.translatable("gui.cobblemonrealms.arena.pvp.tooltip.room", entry.roomLabel()).getVisualOrderText());
            lines.add(Component.translatable("gui.cobblemonrealms.arena.pvp.tooltip.players", entry.playerCount()).getVisualOrderText());
            lines.add(Component.translatable("gui.cobblemonrealms.arena.pvp.tooltip.spectators", entry.spectatorCount()).getVisualOrderText());
            lines.add(Component.translatable(entry.occupied()
                ? "gui.cobblemonrealms.arena.pvp.tooltip.join_existing"
                : "gui.cobblemonrealms.arena.pvp.tooltip.create_new"
            ).getVisualOrderText());
            if (entry.recentUnlock()) {
                lines.add(Component.translatable("gui.cobblemonrealms.arena.pvp.tooltip.recent_unlock")
                    .withStyle(ChatFormatting.YELLOW)
                    .getVisualOrderText());
            }
            break;
        }

        if (!lines.isEmpty()) {
            return lines;
        }

        if (isHovering(this.refreshButton, mouseX, mouseY)) {
            lines.add(Component.translatable("gui.cobblemonrealms.arena.pvp.tooltip.refresh")
                .withStyle(ChatFormatting.YELLOW)
                .getVisualOrderText());
            lines.add(Component.translatable("gui.cobblemonrealms.arena.pvp.tooltip.refresh.detail").getVisualOrderText());
            return lines;
        }

        if (isHovering(this.closeButton, mouseX, mouseY)) {
            lines.add(Component.translatable("gui.cobblemonrealms.arena.pvp.tooltip.close")
                .withStyle(ChatFormatting.YELLOW)
                .getVisualOrderText());
            lines.add(Component.translatable("gui.cobblemonrealms.arena.pvp.tooltip.close.detail").getVisualOrderText());
            return lines;
        }

        return lines;
    }

    /**
     * A null button never matches, which covers calls made before rebuildWidgets has assigned the
     * footer fields.
     */
    private static boolean isHovering(Button button, int mouseX, int mouseY) {
        return button != null
            && mouseX >= button.getX()
            && mouseX <= button.getX() + button.getWidth()
            && mouseY >= button.getY()
            && mouseY <= button.getY() + button.getHeight();
    }

    /**
     * 18 entries per page, shared by paging, layout and hit-testing.
     */
    private static int entriesPerPage() {
        return COLUMNS * MAX_ROWS;
    }

    /**
     * Clears the screen entirely and returns input to the game; the entry buttons call this right
     * after sending a join.
     */
    public void onClose() {
        Minecraft.getInstance().setScreen(null);
    }
}
