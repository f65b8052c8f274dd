// Stand-in for Minecraft's MerchantScreen: the offer list (seven rows, selection, scrolling) of a MerchantMenu.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;

// Offers are drawn as their cost and result items; clicking an offer selects it, the wheel or a scrollbar drag scrolls.
public class MerchantScreen extends AbstractContainerScreen<MerchantMenu> {
    private static final int NUMBER_OF_OFFER_BUTTONS = 7;
    private static final int OFFER_HEIGHT = 20;
    private static final int SCROLLER_HEIGHT = 140;
    private int shopItem;
    int scrollOff;
    private boolean isDragging;

    public MerchantScreen(MerchantMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        imageWidth = 276;
    }

    private int maxScroll() {
        return Math.max(0, menu.getOffers().size() - NUMBER_OF_OFFER_BUTTONS);
    }

    /**
     * Only the client menu's hint changes; Minecraft's screen also moves the offer's cost items
     * into the trade slots and sends the chosen index to the server.
     */
    private void selectOffer(int index) {
        shopItem = index;
        menu.setSelectionHint(index);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        graphics.drawString(font, title, leftPos + 49 + imageWidth / 2 - font.width(title) / 2, topPos + 6, 0x404040, false);
        MerchantOffers offers = menu.getOffers();
        int left = leftPos + 5;
        for (int row = 0; row < NUMBER_OF_OFFER_BUTTONS && scrollOff + row < offers.size(); row++) {
            int index = scrollOff + row;
            MerchantOffer offer = offers.get(index);
            int y = topPos + 18 + row * OFFER_HEIGHT;
            if (index == shopItem) {
                graphics.fill(left, y, left + 88, y + OFFER_HEIGHT, 0x80FFFFFF);
            }
            graphics.renderItem(offer.getCostA(), left + 5, y + 1);
            graphics.renderItem(offer.getCostB(), left + 35, y + 1);
            graphics.renderItem(offer.getResult(), left + 68, y + 1);
        }
        if (maxScroll() > 0) {
            int thumbY = topPos + 18 + (SCROLLER_HEIGHT - 27) * scrollOff / maxScroll();
            graphics.fill(leftPos + 94, thumbY, leftPos + 100, thumbY + 27, 0xFFC6C6C6);
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        isDragging = false;
        int top = topPos + 18;
        if (mouseX >= leftPos + 5 && mouseX < leftPos + 93 && mouseY >= top
                && mouseY < top + NUMBER_OF_OFFER_BUTTONS * OFFER_HEIGHT) {
            int index = scrollOff + (int) (mouseY - top) / OFFER_HEIGHT;
            if (index < menu.getOffers().size()) {
                selectOffer(index);
                return true;
            }
        }
        if (maxScroll() > 0 && mouseX > leftPos + 94 && mouseX < leftPos + 100 && mouseY > top
                && mouseY <= top + SCROLLER_HEIGHT) {
            isDragging = true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (!isDragging) {
            return false;
        }
        // Progress spans the full 140-pixel track; Minecraft's screen subtracts half the 27-pixel
        // thumb and divides by the track less the thumb.
        double progress = (mouseY - topPos - 18) / SCROLLER_HEIGHT;
        scrollOff = (int) Math.round(Math.max(0.0, Math.min(1.0, progress)) * maxScroll());
        return true;
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        isDragging = false;
        return super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (maxScroll() > 0) {
            scrollOff = Math.max(0, Math.min(maxScroll(), scrollOff - (int) Math.signum(scrollY)));
        }
        return true;
    }
}
