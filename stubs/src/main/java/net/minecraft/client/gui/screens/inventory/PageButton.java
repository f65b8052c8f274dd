// Stand-in for Minecraft's PageButton: the 23x13 book page-turn arrow.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class PageButton extends Button {
    private static final ResourceLocation BOOK = ResourceLocation.withDefaultNamespace("textures/gui/book.png");
    protected final boolean isForward;

    public PageButton(int x, int y, boolean isForward, Button.OnPress onPress, boolean playTurnSound) {
        // playTurnSound is ignored here; Minecraft plays the page-turn sound with it.
        super(x, y, 23, 13, Component.empty(), onPress);
        this.isForward = isForward;
    }

    /** Arrow frames sit below the 192x192 page: forward at v 192, back at v 205, hovered at u 23. */
    protected void renderArrow(GuiGraphics graphics, ResourceLocation texture) {
        graphics.blit(texture, getX(), getY(), isHoveredOrFocused() ? 23 : 0, isForward ? 192 : 205, 23, 13);
    }

    @Override
    public void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderArrow(graphics, BOOK);
    }
}
