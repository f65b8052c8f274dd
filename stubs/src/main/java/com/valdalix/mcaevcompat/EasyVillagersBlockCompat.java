// Stand-in for mca-ev-compat's EasyVillagersBlockCompat: the Easy Villagers breeder makes an MCA baby from two MCA parents.
package com.valdalix.mcaevcompat;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.conczin.mca.registry.EntitiesMCA;
import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

public final class EasyVillagersBlockCompat {
    public enum BreederResult {
        /** Not two MCA parents: Easy Villagers breeds as usual. */
        PASS,
        /** MCA parents, but no baby this time (no food or no free output slot). */
        CANCEL,
        SUCCESS
    }

    private EasyVillagersBlockCompat() {
    }

    public static BreederResult tryBreedMcaChild(BlockEntity blockEntity, ItemStack parentA, ItemStack parentB,
            NonNullList<ItemStack> food, NonNullList<ItemStack> output) {
        if (CompatLogic.getStoredMcaEntityTypeId(parentA).isEmpty() || CompatLogic.getStoredMcaEntityTypeId(parentB).isEmpty()) {
            return BreederResult.PASS;
        }
        Level level = blockEntity.getLevel();
        int foodSlot = firstFilled(food);
        int outputSlot = firstEmpty(output);
        if (level == null || foodSlot < 0 || outputSlot < 0) {
            return BreederResult.CANCEL;
        }
        VillagerEntityMCA child = (level.getRandom().nextBoolean() ? EntitiesMCA.MALE_VILLAGER : EntitiesMCA.FEMALE_VILLAGER)
                .create(level);
        if (child == null) {
            return BreederResult.CANCEL;
        }
        child.setBaby(true);
        ItemStack childStack = CompatLogic.createMcaVillagerStack(child, level.getGameTime());
        if (childStack.isEmpty()) {
            return BreederResult.CANCEL;
        }
        food.get(foodSlot).shrink(1);
        output.set(outputSlot, childStack);
        blockEntity.setChanged();
        return BreederResult.SUCCESS;
    }

    private static int firstFilled(NonNullList<ItemStack> stacks) {
        for (int i = 0; i < stacks.size(); i++) {
            if (!stacks.get(i).isEmpty()) {
                return i;
            }
        }
        return -1;
    }

    private static int firstEmpty(NonNullList<ItemStack> stacks) {
        for (int i = 0; i < stacks.size(); i++) {
            if (stacks.get(i).isEmpty()) {
                return i;
            }
        }
        return -1;
    }
}
