/*
 * Saves and restores a villager's original main-hand item in NBT under one fixed key. Nothing is
 * written unless the saved flag is set and the stack is non-empty, so reading a tag without that
 * key yields an empty stack.
 */
package com.valdalix.mca_vampirism_compat;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;

final class VampiricVillagerStateNbtCodec {
    static final String ORIGINAL_MAIN_HAND_ITEM = "OriginalMainHandItem";

    private VampiricVillagerStateNbtCodec() {}

    static void writeOriginalMainHand(
            CompoundTag tag,
            boolean originalMainHandItemSaved,
            ItemStack originalMainHandItem,
            HolderLookup.Provider registries) {
        // Writing is skipped when the flag is off or the stack is empty, so the key's presence
        // alone shows that a real item was kept.
        if (originalMainHandItemSaved && !originalMainHandItem.isEmpty()) {
            tag.put(ORIGINAL_MAIN_HAND_ITEM, originalMainHandItem.save(registries));
        }
    }

    static ItemStack readOriginalMainHand(HolderLookup.Provider registries, CompoundTag tag) {
        if (!tag.contains(ORIGINAL_MAIN_HAND_ITEM, Tag.TAG_COMPOUND)) {
            return ItemStack.EMPTY;
        }
        CompoundTag itemTag = tag.getCompound(ORIGINAL_MAIN_HAND_ITEM);
        // A compound with no "id" entry is treated as empty rather than passed to the parser.
        return itemTag.isEmpty() || !itemTag.contains("id") ? ItemStack.EMPTY : ItemStack.parseOptional(registries, itemTag);
    }
}
