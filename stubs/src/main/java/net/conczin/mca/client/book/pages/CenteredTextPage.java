// Stand-in for MCA's CenteredTextPage: a TextPage whose lines are centred in the page column.
package net.conczin.mca.client.book.pages;

import net.conczin.mca.client.gui.ExtendedBookScreen;
import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class CenteredTextPage extends TextPage {
    public CenteredTextPage(Component content) {
        super(content);
    }

    @Override
    protected int lineX(ExtendedBookScreen screen, Font font, FormattedCharSequence line) {
        return super.lineX(screen, font, line) + (PAGE_WIDTH - font.width(line)) / 2;
    }
}
