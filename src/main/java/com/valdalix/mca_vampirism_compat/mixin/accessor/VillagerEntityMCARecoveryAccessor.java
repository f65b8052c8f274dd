/*
 * Lets other code call private MCA villager food logic: a static edibility check, starting
 * recovery eating for a given villager, and reading whether that eating is in progress.
 */
package com.valdalix.mca_vampirism_compat.mixin.accessor;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(value = VillagerEntityMCA.class, remap = false)
public interface VillagerEntityMCARecoveryAccessor {
    @Invoker("canEat")
    static boolean mcaVampirismCompat$canEat(ItemStack stack) {
        // Mixin replaces this body when the accessor is applied, so the throw is reached only if
        // it was not.
        throw new AssertionError();
    }

    @Invoker("startRecoveryFoodUse")
    boolean mcaVampirismCompat$startRecoveryFoodUse(FoodProperties food, boolean mainHand, ItemStack stack);

    /**
     * True while MCA's own recovery eating holds its food in the villager's hand.
     */
    @Accessor("recoveryFoodUseActive")
    boolean mcaVampirismCompat$isRecoveryFoodUseActive();
}
