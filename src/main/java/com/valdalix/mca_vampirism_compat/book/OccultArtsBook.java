/*
 * Builds the Occult Arts book from translation keys. It has a centred title page and then 41
 * content pages, whose keys carry zero-padded numbers 02 through 42. Each call to create returns a
 * new Book with a fixed background, dark purple text, no shadow and the page-turn sound. The
 * content pages use AdaptiveOccultTextPage, so a long translation shrinks to fit instead of
 * overflowing.
 */
package com.valdalix.mca_vampirism_compat.book;

import net.conczin.mca.client.book.Book;
import net.conczin.mca.client.book.pages.CenteredTextPage;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;

public final class OccultArtsBook {
    public static final String TRANSLATION_PREFIX = "book.mca_vamp_compat.occult_arts";
    public static final int CONTENT_PAGE_COUNT = 41;
    /**
     * Counts the title page too, so the content pages are numbered 2 to 42.
     */
    public static final int TOTAL_PAGE_COUNT = CONTENT_PAGE_COUNT + 1;
    private static final ResourceLocation BACKGROUND =
            ResourceLocation.fromNamespaceAndPath("mca_vamp_compat", "textures/gui/books/occult_arts.png");

    private OccultArtsBook() {
    }

    public static ResourceLocation background() {
        return BACKGROUND;
    }

    public static Book create() {
        Book book = new Book(
                "occult_arts",
                Component.translatable(TRANSLATION_PREFIX + ".author").withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC)
        )
                .setBackground(BACKGROUND)
                .setTextFormatting(ChatFormatting.DARK_PURPLE)
                .setTextShadow(false)
                .setPageTurnSound(true)
                .addPage(new CenteredTextPage(createTitlePage()));
        // Starts at 2 because page 1 is the title page; page 2 gives the keys ending
        // ".page.02.title" and ".page.02.body".
        for (int page = 2; page <= TOTAL_PAGE_COUNT; ++page) {
            book.addPage(new AdaptiveOccultTextPage(createPage(page)));
        }
        return book;
    }

    /**
     * The title page reuses the ".author" key that create also passes to Book as its author line.
     */
    static Component createTitlePage() {
        return Component.translatable(TRANSLATION_PREFIX + ".title")
                .withStyle(ChatFormatting.DARK_PURPLE, ChatFormatting.BOLD)
                .append(Component.literal("\n\n"))
                .append(Component.translatable(TRANSLATION_PREFIX + ".author")
                        .withStyle(Style.EMPTY
                                .withColor(ChatFormatting.DARK_GRAY)
                                .withBold(false)
                                .withItalic(true)));
    }

    private static Component createPage(int page) {
        // Pads the number to two digits, so 2 becomes "02" and 42 stays "42".
        String suffix = String.format("%02d", page);
        return Component.translatable(TRANSLATION_PREFIX + ".page." + suffix + ".title")
                .withStyle(ChatFormatting.DARK_PURPLE, ChatFormatting.BOLD)
                .append(Component.literal("\n\n"))
                .append(Component.translatable(TRANSLATION_PREFIX + ".page." + suffix + ".body")
                        .withStyle(ChatFormatting.DARK_GRAY));
    }
}
