// Stand-in for MCA's TextPage: text wrapped to the 114-wide page column, at most 14 lines, in the book's colour.
package net.conczin.mca.client.book.pages;

import java.util.List;

import net.conczin.mca.client.gui.ExtendedBookScreen;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class TextPage extends Page {
    protected static final int PAGE_WIDTH = 114;
    protected static final int MAX_LINES = 14;
    protected Component content;

    public TextPage(Component content) {
        this.content = content;
    }

    protected int lineX(ExtendedBookScreen screen, Font font, FormattedCharSequence line) {
        return (screen.width - 192) / 2 + 36;
    }

    @Override
    public void render(ExtendedBookScreen screen, GuiGraphics context, int mouseX, int mouseY, float delta) {
        Font font = screen.getTextRenderer();
        List<FormattedCharSequence> lines = font.split(content, PAGE_WIDTH);
        Integer color = screen.getBook().getTextFormatting().getColor();
        for (int line = 0; line < Math.min(MAX_LINES, lines.size()); line++) {
            context.drawString(font, lines.get(line), lineX(screen, font, lines.get(line)), 32 + line * font.lineHeight,
                    color == null ? 0 : color, screen.getBook().hasTextShadow());
        }
    }
}
