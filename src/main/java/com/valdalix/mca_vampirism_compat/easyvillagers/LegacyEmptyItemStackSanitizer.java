/*
 * Cleans a villager NBT tree of empty compound entries. Empty compounds under the two optional
 * item keys are removed, and so are empty compound entries in Inventory or Items lists. The walk
 * recurses through all nested compounds and lists of compounds. It returns whether anything was
 * changed, and a null root gives false.
 */
package com.valdalix.mca_vampirism_compat.easyvillagers;

import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

public final class LegacyEmptyItemStackSanitizer {

    private static final Set<String> OPTIONAL_ITEM_FIELDS = Set.of(
            "OriginalMainHandItem",
            "OriginalOffHandItem");

    private static final Set<String> INVENTORY_LIST_FIELDS = Set.of(
            "Inventory",
            "Items");

    private LegacyEmptyItemStackSanitizer() {
    }

    public static boolean sanitize(CompoundTag root) {
        return root != null && sanitizeCompound(root);
    }

    private static boolean sanitizeCompound(CompoundTag tag) {
        boolean changed = false;
        // The key set is copied because entries may be removed during the loop.
        for (String key : Set.copyOf(tag.getAllKeys())) {
            Tag value = tag.get(key);
            if (value instanceof CompoundTag nested) {
                // Only empty compounds are dropped under these keys. A non-empty compound is
                // recursed into instead.
                if (OPTIONAL_ITEM_FIELDS.contains(key) && nested.isEmpty()) {
                    tag.remove(key);
                    changed = true;
                } else {
                    changed |= sanitizeCompound(nested);
                }
            } else if (value instanceof ListTag list) {
                if (INVENTORY_LIST_FIELDS.contains(key)) {
                    changed |= sanitizeInventoryList(list);
                } else {
                    // In other lists entries are never removed, only recursed into. Lists nested
                    // directly inside lists are not visited.
                    changed |= sanitizeNestedCompounds(list);
                }
            }
        }
        return changed;
    }

    private static boolean sanitizeInventoryList(ListTag list) {
        boolean changed = false;
        // The loop runs backwards so that removing an entry does not shift the entries still to be
        // visited. Example: for [{}, {id}, {}], index 2 is removed, index 1 is recursed into, and
        // index 0 is removed.
        for (int index = list.size() - 1; index >= 0; index--) {
            Tag entry = list.get(index);
            if (isMalformedEmptyStack(entry)) {
                list.remove(index);
                changed = true;
            } else if (entry instanceof CompoundTag nested) {
                changed |= sanitizeCompound(nested);
            }
        }
        return changed;
    }

    private static boolean sanitizeNestedCompounds(ListTag list) {
        boolean changed = false;
        for (Tag entry : list) {
            if (entry instanceof CompoundTag nested) {
                changed |= sanitizeCompound(nested);
            }
        }
        return changed;
    }

    private static boolean isMalformedEmptyStack(Tag tag) {
        return tag instanceof CompoundTag compound && compound.isEmpty();
    }
}
