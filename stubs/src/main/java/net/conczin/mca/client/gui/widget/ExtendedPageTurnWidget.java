// Stand-in for MCA's ExtendedPageTurnWidget: a page-turn arrow drawn from the book's own texture.
package net.conczin.mca.client.gui.widget;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.PageButton;
import net.minecraft.resources.ResourceLocation;

public class ExtendedPageTurnWidget extends PageButton {
    private final ResourceLocation texture;

    public ExtendedPageTurnWidget(int x, int y, boolean isNextPageButton, Button.OnPress action,
                                  boolean playPageTurnSound, ResourceLocation texture) {
        super(x, y, isNextPageButton, action, playPageTurnSound);
        this.texture = texture;
    }

    @Override
    public void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderArrow(graphics, texture);
    }
}
