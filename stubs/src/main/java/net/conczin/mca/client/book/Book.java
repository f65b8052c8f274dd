// Stand-in for MCA's Book: a named book of pages with background texture, text colour, shadow and page-turn sound.
package net.conczin.mca.client.book;

import java.util.ArrayList;
import java.util.List;

import net.conczin.mca.client.book.pages.Page;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class Book {
    private final Component bookAuthor;
    private final List<Page> pages = new ArrayList<>();
    private ResourceLocation background;
    private ChatFormatting textFormatting = ChatFormatting.BLACK;
    private boolean textShadow = true;
    private boolean pageTurnSound = true;

    public Book(String bookName) {
        this(bookName, null);
    }

    public Book(String bookName, Component bookAuthor) {
        this.bookAuthor = bookAuthor;
        this.background = ResourceLocation.fromNamespaceAndPath("mca", "textures/gui/books/" + bookName + ".png");
    }

    public Component getBookAuthor() {
        return bookAuthor;
    }

    public Book setBackground(ResourceLocation background) {
        this.background = background;
        return this;
    }

    public ResourceLocation getBackground() {
        return background;
    }

    public Book setTextFormatting(ChatFormatting textFormatting) {
        this.textFormatting = textFormatting;
        return this;
    }

    public ChatFormatting getTextFormatting() {
        return textFormatting;
    }

    public Book setTextShadow(boolean textShadow) {
        this.textShadow = textShadow;
        return this;
    }

    public boolean hasTextShadow() {
        return textShadow;
    }

    public Book setPageTurnSound(boolean pageTurnSound) {
        this.pageTurnSound = pageTurnSound;
        return this;
    }

    public boolean hasPageTurnSound() {
        return pageTurnSound;
    }

    public Book addPage(Page page) {
        pages.add(page);
        return this;
    }

    public Page getPage(int index) {
        return pages.get(index);
    }

    public int getPageCount() {
        return pages.size();
    }
}
