/*
 * Draws a book page's text at the largest scale, from 1.00 down to 0.50 in 0.05 steps, at which
 * the wrapped lines fit a 114 by 126 area. Each render call runs selectLayout afresh and keeps no
 * cached layout. It then draws the chosen lines inside a pushed pose that is scaled by the
 * layout's factor, so the wrap width and the line spacing shrink together.
 */
package com.valdalix.mca_vampirism_compat.book;

import java.util.List;

import net.conczin.mca.client.book.pages.TextPage;
import net.conczin.mca.client.gui.ExtendedBookScreen;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

final class AdaptiveOccultTextPage extends TextPage {
    private static final int PAGE_WIDTH = 114;
    private static final int PAGE_HEIGHT = 126;
    private static final int LINE_HEIGHT = 9;
    private static final float SCALE_STEP = 0.05F;
    private static final float MIN_SCALE = 0.50F;

    AdaptiveOccultTextPage(Component content) {
        super(content);
    }

    @Override
    public void render(ExtendedBookScreen screen, GuiGraphics guiGraphics, int mx, int my, float partialTicks) {
        // A page with no content draws nothing and leaves the pose stack untouched.
        if (this.content == null) {
            return;
        }

        Font font = screen.getTextRenderer();
        PageLayout layout = selectLayout(font);
        // Centres a 192-pixel-wide area on the screen and indents 36 pixels into it to find the
        // page's left edge.
        int x = (screen.width - 192) / 2 + 36;
        guiGraphics.pose().pushPose();
        guiGraphics.pose().translate(x, 32.0F, 0.0F);
        // The scale comes after the translate, so the origin stays at the page corner and a line
        // drawn at y = line * 9 appears at line * 9 * scale.
        guiGraphics.pose().scale(layout.scale(), layout.scale(), 1.0F);

        for (int line = 0; line < layout.lines().size(); ++line) {
            guiGraphics.drawString(
                    font,
                    layout.lines().get(line),
                    0,
                    line * LINE_HEIGHT,
                    0,
                    screen.getBook().hasTextShadow()
            );
        }

        // Restores the matrix so that later drawing on the screen is not scaled or shifted.
        guiGraphics.pose().popPose();
    }

    // Shrinks the text step by step until it fits the page; below the minimum scale the last layout is kept.
    private PageLayout selectLayout(Font font) {
        float scale = 1.0F;
        PageLayout layout;
        do {
            // The lines are drawn scaled down later, so they wrap at a wider logical width to fill
            // the same 114 pixels; at 0.90 this is floor(126.67) = 126.
            int logicalWidth = Math.max(1, (int) Math.floor(PAGE_WIDTH / scale));
            List<FormattedCharSequence> lines = font.split(this.content, logicalWidth);
            // At 0.90 this allows floor(126 / 8.1) = 15 lines; the max keeps at least one.
            int maxLines = Math.max(1, (int) Math.floor(PAGE_HEIGHT / (LINE_HEIGHT * scale)));
            layout = new PageLayout(scale, lines);
            if (lines.size() <= maxLines) {
                return layout;
            }
            // Rounding keeps the steps exact at 0.95, 0.90 and so on. At most 11 scales are tried:
            // after 0.50 fails the next value is 0.45, the loop ends, and the 0.50 layout is
            // returned.
            scale = roundScale(scale - SCALE_STEP);
        } while (scale >= MIN_SCALE);
        return layout;
    }

    private static float roundScale(float scale) {
        // Rounds to hundredths, so 0.94999 becomes 0.95.
        return Math.round(scale * 100.0F) / 100.0F;
    }

    private record PageLayout(float scale, List<FormattedCharSequence> lines) {
    }
}
