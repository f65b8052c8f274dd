// Stand-in for MCA's ExtendedBookScreen: shows a Book one page at a time on its background, with page-turn arrows.
package net.conczin.mca.client.gui;

import net.conczin.mca.client.book.Book;
import net.conczin.mca.client.gui.widget.ExtendedPageTurnWidget;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class ExtendedBookScreen extends Screen {
    private final Book book;
    private int pageIndex;
    private ExtendedPageTurnWidget nextPageButton;
    private ExtendedPageTurnWidget previousPageButton;

    public ExtendedBookScreen(Book book) {
        super(Component.empty());
        this.book = book;
    }

    public Book getBook() {
        return book;
    }

    public Font getTextRenderer() {
        return font;
    }

    @Override
    protected void init() {
        addPageButtons();
    }

    protected void addPageButtons() {
        int left = (width - 192) / 2;
        nextPageButton = addRenderableWidget(new ExtendedPageTurnWidget(left + 116, 159, true,
                button -> goToNextPage(), book.hasPageTurnSound(), book.getBackground()));
        previousPageButton = addRenderableWidget(new ExtendedPageTurnWidget(left + 43, 159, false,
                button -> goToPreviousPage(), book.hasPageTurnSound(), book.getBackground()));
        updatePageButtons();
    }

    private void updatePageButtons() {
        nextPageButton.visible = pageIndex < book.getPageCount() - 1;
        previousPageButton.visible = pageIndex > 0;
    }

    protected void goToPreviousPage() {
        if (pageIndex > 0) {
            pageIndex--;
        }
        updatePageButtons();
    }

    protected void goToNextPage() {
        if (pageIndex < book.getPageCount() - 1) {
            pageIndex++;
        }
        updatePageButtons();
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.blit(book.getBackground(), (width - 192) / 2, 2, 0, 0, 192, 192);
        if (pageIndex < book.getPageCount()) {
            book.getPage(pageIndex).render(this, graphics, mouseX, mouseY, partialTick);
        }
        super.render(graphics, mouseX, mouseY, partialTick);
    }
}
