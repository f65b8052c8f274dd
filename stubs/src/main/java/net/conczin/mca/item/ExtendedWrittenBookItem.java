// Stand-in for MCA's ExtendedWrittenBookItem: an item that carries one of MCA's illustrated books.
package net.conczin.mca.item;

import net.conczin.mca.client.book.Book;
import net.minecraft.world.item.Item;

public class ExtendedWrittenBookItem extends Item {
    private final Book book;

    public ExtendedWrittenBookItem(Item.Properties properties, Book book) {
        super(properties);
        this.book = book;
    }

    public Book getBook() {
        return book;
    }
}
