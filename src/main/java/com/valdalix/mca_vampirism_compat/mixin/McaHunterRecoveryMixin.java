/*
 * Intercepts MCA's findAndEquipToMain at its start so that a persistent hunter can eat recovery
 * food matching the given predicate through the defensive villager service, and that food is not
 * moved into the main hand.
 */
package com.valdalix.mca_vampirism_compat.mixin;

import com.valdalix.mca_vampirism_compat.service.McaDefensiveVillagerService;

import net.conczin.mca.entity.VillagerEntityMCA;

import java.util.function.Predicate;

import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = VillagerEntityMCA.class, remap = false)
public abstract class McaHunterRecoveryMixin {

    @Inject(method = "findAndEquipToMain", at = @At("HEAD"), cancellable = true, remap = false)
    private void mcaVampirismCompat$consumeRecoveryFoodWithoutDisplacingWeapon(
            Predicate<ItemStack> foodPredicate, CallbackInfoReturnable<Boolean> cir) {
        VillagerEntityMCA villager = (VillagerEntityMCA) (Object) this;
        if (McaDefensiveVillagerService.consumePersistentHunterRecoveryFood(villager, foodPredicate)) {
            // Setting a return value cancels the original method, so it never equips the food.
            // When the service returns false, the original search and equip run as usual.
            cir.setReturnValue(true);
        }
    }
}
