/*
 * Immutable bundle of what was read about one stored villager: faction flags with the source
 * string behind each, the entity type, raw NBT, stack, entity, trade offers and the owning block
 * entity.
 */
package com.valdalix.mca_vampirism_compat.easyvillagers.readonly;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Villager facts read from one storage block entity.
 */
public record StoredMcaVillagerInfo(
        boolean resolved,
        boolean isMca,
        boolean isVampire,
        boolean isHunter,
        boolean isWerewolf,
        String vampireSource,
        String hunterSource,
        String werewolfSource,
        String stackSource,
        ResourceLocation entityType,
        CompoundTag villagerNbt,
        ItemStack storedStack,
        Villager villagerEntity,
        MerchantOffers offers,
        BlockEntity blockEntity
) {
    /**
     * Fallback for a block entity with nothing read, with every flag false and every source
     * "NONE". It uses nulls for the type, NBT and entity, but an empty stack and empty offers
     * rather than null.
     */
    public static StoredMcaVillagerInfo unresolved(BlockEntity blockEntity) {
        return new StoredMcaVillagerInfo(false, false, false, false, false,
                "NONE", "NONE", "NONE", "NONE", null, null, ItemStack.EMPTY, null,
                new MerchantOffers(), blockEntity);
    }
}
