// Stand-in for MCA's book Page: something an ExtendedBookScreen draws as one page.
package net.conczin.mca.client.book.pages;

import net.conczin.mca.client.gui.ExtendedBookScreen;
import net.minecraft.client.gui.GuiGraphics;

public abstract class Page {
    public abstract void render(ExtendedBookScreen screen, GuiGraphics context, int mouseX, int mouseY, float delta);
}
