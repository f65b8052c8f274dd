// Stand-in for MCA's ItemsMCA: the MCA items the compat mod uses (the ancient cult book, baby items).
package net.conczin.mca.registry;

import net.conczin.mca.client.book.Book;
import net.conczin.mca.entity.ai.relationship.Gender;
import net.conczin.mca.item.BabyItem;
import net.conczin.mca.item.ExtendedWrittenBookItem;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public final class ItemsMCA {
    public static final Item BOOK_CULT_ANCIENT = register("book_cult_ancient",
            new ExtendedWrittenBookItem(new Item.Properties().stacksTo(1), new Book("cult_ancient")));
    public static final BabyItem BABY_BOY = register("baby_boy", new BabyItem(Gender.MALE, new Item.Properties().stacksTo(1)));
    public static final BabyItem BABY_GIRL = register("baby_girl", new BabyItem(Gender.FEMALE, new Item.Properties().stacksTo(1)));

    private ItemsMCA() {
    }

    /** Loads this class so its items are registered. */
    public static void bootstrap() {
    }

    private static <T extends Item> T register(String name, T item) {
        return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.fromNamespaceAndPath("mca", name), item);
    }
}
