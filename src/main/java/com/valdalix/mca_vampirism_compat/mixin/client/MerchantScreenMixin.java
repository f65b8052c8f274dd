/*
 * Keeps the vanilla merchant screen's selected offer and scroll position inside the current offer
 * list for menus with tracked trade-cycle state. Before each render it compares the tracked
 * revision with the one last seen. A new revision means the offer list was replaced, so selection
 * and scroll restart at zero. Sanitized values are written back into the screen's own fields, and
 * the menu is told the selection only when it moved or was reset.
 */
package com.valdalix.mca_vampirism_compat.mixin.client;

import com.valdalix.mca_vampirism_compat.easyvillagers.client.EasyVillagersCycleClientState;
import com.valdalix.mca_vampirism_compat.easyvillagers.client.MerchantScreenSelectionSanitizer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.MerchantScreen;
import net.minecraft.world.inventory.MerchantMenu;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(MerchantScreen.class)
public abstract class MerchantScreenMixin {
    @Shadow
    private int shopItem;

    @Shadow
    private int scrollOff;

    @Shadow
    private boolean isDragging;

    @Unique
    private int mcaVampCompat$lastCycleRevision = -1;

    @Inject(method = "render", at = @At("HEAD"))
    private void mcaVampCompat$keepOfferSelectionValid(GuiGraphics graphics, int mouseX, int mouseY, float partialTick,
                                                       CallbackInfo ci) {
        MerchantScreen screen = (MerchantScreen) (Object) this;
        MerchantMenu menu = screen.getMenu();
        if (!EasyVillagersCycleClientState.hasStateFor(menu.containerId)) {
            return;
        }
        int revision = EasyVillagersCycleClientState.revisionFor(menu.containerId);
        boolean resetForNewOfferList = revision != mcaVampCompat$lastCycleRevision;
        MerchantScreenSelectionSanitizer.Selection selection = MerchantScreenSelectionSanitizer.sanitize(
                resetForNewOfferList ? 0 : shopItem,
                resetForNewOfferList ? 0 : scrollOff,
                menu.getOffers().size()
        );
        boolean selectionChanged = shopItem != selection.selectedOffer();
        boolean scrollChanged = scrollOff != selection.scrollOffset();
        shopItem = selection.selectedOffer();
        scrollOff = selection.scrollOffset();
        if (resetForNewOfferList || scrollChanged) {
            // Any reset or clamped scroll also ends an in-progress scrollbar drag.
            isDragging = false;
        }
        if (resetForNewOfferList || selectionChanged) {
            // The hint is sent only on reset or change, not on every frame.
            menu.setSelectionHint(shopItem);
        }
        mcaVampCompat$lastCycleRevision = revision;
    }
}
