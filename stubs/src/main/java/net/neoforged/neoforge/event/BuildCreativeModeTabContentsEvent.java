// Stand-in for NeoForge's BuildCreativeModeTabContentsEvent: fired on the mod buses per creative tab; mods add or place entries.
package net.neoforged.neoforge.event;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class BuildCreativeModeTabContentsEvent extends Event implements IModBusEvent {
    private final CreativeModeTab tab;
    private final ResourceKey<CreativeModeTab> tabKey;
    private final List<Entry> entries = new ArrayList<>();

    // The host passes the tab's own entries (in order) so mods can place theirs relative to them.
    public BuildCreativeModeTabContentsEvent(CreativeModeTab tab, ResourceKey<CreativeModeTab> tabKey, List<ItemStack> tabEntries) {
        this.tab = tab;
        this.tabKey = tabKey;
        for (ItemStack stack : tabEntries) {
            // Every entry seeded here counts as shown in both the tab and search, unlike NeoForge,
            // which keeps tab-only and search-only entries apart.
            entries.add(new Entry(stack, CreativeModeTab.TabVisibility.PARENT_AND_SEARCH_TABS));
        }
    }

    public CreativeModeTab getTab() {
        return tab;
    }

    public ResourceKey<CreativeModeTab> getTabKey() {
        return tabKey;
    }

    public void insertAfter(ItemStack existingEntry, ItemStack newEntry, CreativeModeTab.TabVisibility visibility) {
        int index = indexOf(existingEntry);
        if (index < 0) {
            throw new IllegalArgumentException("Itemstack " + existingEntry + " does not exist in tab's list");
        }
        if (indexOf(newEntry) >= 0) {
            throw new IllegalArgumentException("Itemstack " + newEntry + " already exists in the tab's list");
        }
        entries.add(index + 1, new Entry(newEntry, visibility));
    }

    // The tab's entries in order, as the tab will show them.
    public List<Entry> getEntries() {
        return List.copyOf(entries);
    }

    private int indexOf(ItemStack stack) {
        for (int i = 0; i < entries.size(); i++) {
            if (ItemStack.isSameItemSameComponents(entries.get(i).stack(), stack)) {
                return i;
            }
        }
        return -1;
    }

    public record Entry(ItemStack stack, CreativeModeTab.TabVisibility visibility) {
    }
}
