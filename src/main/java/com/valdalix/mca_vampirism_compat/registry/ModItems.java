/*
 * Registers the mod's one item, an occult arts book that stacks to one, through a deferred item
 * register. It also places the book in MCA's creative tab right after MCA's ancient cult book.
 * register must be given the mod event bus so both the registry entries and the tab listener
 * attach to it.
 */
package com.valdalix.mca_vampirism_compat.registry;

import com.valdalix.mca_vampirism_compat.item.OccultArtsBookItem;

import net.conczin.mca.registry.ItemsMCA;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModItems {
    private static final DeferredRegister<Item> ITEMS = DeferredRegister.create(Registries.ITEM, "mca_vamp_compat");
    /**
     * This is the key of MCA's own creative tab, and it is the only tab that receives the book.
     */
    private static final ResourceKey<CreativeModeTab> MCA_TAB = ResourceKey.create(Registries.CREATIVE_MODE_TAB, ResourceLocation.fromNamespaceAndPath("mca", "mca_tab"));

    /**
     * The holder has no value until ITEMS is attached to the mod bus and the item registry event
     * runs, so get must not be called earlier.
     */
    public static final DeferredHolder<Item, OccultArtsBookItem> BOOK_OCCULT_ARTS =
            ITEMS.register("book_occult_arts", () -> new OccultArtsBookItem(new Item.Properties().stacksTo(1)));

    private ModItems() {}

    public static void register(final IEventBus modBus) {
        ITEMS.register(modBus);
        modBus.addListener(ModItems::addToCreativeTab);
    }

    private static void addToCreativeTab(final BuildCreativeModeTabContentsEvent event) {
        // The event fires once per tab, so every other tab returns here untouched.
        if (!event.getTabKey().equals(MCA_TAB)) {
            return;
        }

        // The book is inserted relative to MCA's ancient cult book, so it lands next to that entry
        // and shows in both the tab and search.
        event.insertAfter(new ItemStack(ItemsMCA.BOOK_CULT_ANCIENT), new ItemStack(BOOK_OCCULT_ARTS.get()), CreativeModeTab.TabVisibility.PARENT_AND_SEARCH_TABS);
    }
}
