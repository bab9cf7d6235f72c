/*
 * Adds two currency dock buttons on the right edge of the player inventory screen and a wallet
 * popup that each button toggles. On init it asks for a wallet sync, builds a new popup and
 * registers both buttons as widgets whose click calls the toggle. The toggle shows the popup for
 * that currency at a fixed anchor, or hides it when that same currency is already showing. While
 * the popup is visible, the mouse and ESC hooks run before the screen's own handling and may
 * consume the input. The render hook draws the popup and a balance tooltip for a hovered button
 * after the screen has drawn everything else.
 */
package net.alrinix.crcore.mixin.client;

import net.alrinix.crcore.client.wallet.CurrencyDockButton;
import net.alrinix.crcore.client.wallet.WalletClientState;
import net.alrinix.crcore.client.wallet.WalletPopup;
import net.alrinix.crcore.currency.CurrencyType;
import net.alrinix.crcore.network.WalletClientNet;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.InventoryMenu;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(InventoryScreen.class)
public abstract class InventoryScreenMixin extends AbstractContainerScreen<InventoryMenu> {

    @Unique private CurrencyDockButton crcore$realmsBtn;
    @Unique private CurrencyDockButton crcore$corruptedBtn;
    @Unique private WalletPopup        crcore$popup;

    protected InventoryScreenMixin(InventoryMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
    }

    /**
     * With require = 0, Mixin does not fail if this target is not found. Running at TAIL means
     * leftPos and topPos are already computed by the screen, and the dock positions depend on
     * them.
     */
    @Inject(method = "init()V", at = @At("TAIL"), require = 0)
    private void crcore$init(CallbackInfo ci) {
        // The tooltips read their balances from WalletClientState, so each init asks for a fresh
        // copy.
        WalletClientNet.requestSync();

        int btnW = 32;
        int btnH = 28;
        // Rechts am Inventar andocken.
        int rightDockX = this.leftPos + this.imageWidth - 1;
        int topDockY   = this.topPos + 4;

        // A repeated init replaces the popup, so any open panel is dropped.
        crcore$popup = new WalletPopup();

        this.crcore$realmsBtn = this.addRenderableWidget(new CurrencyDockButton(
                rightDockX,
                topDockY,
                btnW,
                btnH,
                ResourceLocation.fromNamespaceAndPath("cobblemonrealms", "icon_realms_coin"),
                () -> crcore$togglePopup(CurrencyType.REALMS)
        ));

        // Stacked below the first button with a 2-pixel gap: with topPos 50 the first button spans
        // y 54 to 82 and this one starts at 84.
        this.crcore$corruptedBtn = this.addRenderableWidget(new CurrencyDockButton(
                rightDockX,
                topDockY + btnH + 2,
                btnW,
                btnH,
                ResourceLocation.fromNamespaceAndPath("cobblemonrealms", "icon_corrupted_coin"),
                () -> crcore$togglePopup(CurrencyType.CORRUPTED)
        ));
    }

    @Unique
    private void crcore$togglePopup(CurrencyType type) {
        // The popup is null until init has run.
        if (crcore$popup == null) return;
        // A click on the other currency's button while the popup is open falls through and
        // re-shows the popup for that currency.
        if (crcore$popup.isVisible() && crcore$popup.getType() == type) {
            crcore$popup.hide();
            return;
        }
        // Must match btnH in init. The anchor is 4 pixels right of the inventory, level with its
        // button: REALMS at top + 8, CORRUPTED at top + 40; the panel is drawn beside the buttons.
        int btnH = 28;
        int anchorX = this.leftPos + this.imageWidth + 4;
        int anchorY = (type == CurrencyType.REALMS) ? (this.topPos + 8) : (this.topPos + 8 + btnH + 4);
        crcore$popup.show(type, anchorX, anchorY);
    }

    /**
     * HEAD plus cancellable lets this run before the screen's click handling, and setting a return
     * value stops that handling.
     */
    @Inject(method = "mouseClicked(DDI)Z", at = @At("HEAD"), cancellable = true, require = 0)
    private void crcore$mouseClicked(double mouseX, double mouseY, int button, CallbackInfoReturnable<Boolean> cir) {
        if (crcore$popup != null && crcore$popup.isVisible()) {
            if (crcore$popup.mouseClicked((int) mouseX, (int) mouseY, button)) {
                cir.setReturnValue(true);
                return;
            }
            // Click ausserhalb des Popups → schliessen, Event aber nicht schlucken,
            // damit Inventar-Klick normal weitergeht. A click on a dock button is left to its toggle.
            if (!crcore$popup.isInside((int) mouseX, (int) mouseY)
                    && !crcore$realmsBtn.isMouseOver(mouseX, mouseY) && !crcore$corruptedBtn.isMouseOver(mouseX, mouseY)) {
                // If the popup were hidden here for a dock-button click, the screen would then
                // pass the click to the button, whose toggle would see a hidden popup and show it
                // again, so the button could never close it.
                crcore$popup.hide();
            }
        }
    }

    @Inject(method = "keyPressed(III)Z", at = @At("HEAD"), cancellable = true, require = 0)
    private void crcore$keyPressed(int keyCode, int scanCode, int modifiers, CallbackInfoReturnable<Boolean> cir) {
        if (crcore$popup != null && crcore$popup.isVisible() && keyCode == 256) { // ESC
            crcore$popup.hide();
            // Consuming ESC closes only the popup; without this the screen would handle ESC
            // itself.
            cir.setReturnValue(true);
        }
    }

    @Inject(method = "render(Lnet/minecraft/client/gui/GuiGraphics;IIF)V", at = @At("TAIL"), require = 0)
    private void crcore$renderOverlay(GuiGraphics g, int mouseX, int mouseY, float partialTick, CallbackInfo ci) {
        if (crcore$popup != null && crcore$popup.isVisible()) {
            crcore$popup.render(g, this.font, mouseX, mouseY);
        }
        // The else-if draws at most one tooltip per frame.
        if (crcore$realmsBtn != null && crcore$realmsBtn.isHovered()) {
            WalletPopup.renderBalanceTooltip(g, this.font, mouseX, mouseY, CurrencyType.REALMS, WalletClientState.realmsBalance);
        } else if (crcore$corruptedBtn != null && crcore$corruptedBtn.isHovered()) {
            WalletPopup.renderBalanceTooltip(g, this.font, mouseX, mouseY, CurrencyType.CORRUPTED, WalletClientState.corruptedBalance);
        }
    }
}
