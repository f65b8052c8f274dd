/*
 * Adapts MCA villager recovery food use to faction diets. At the head of startRecoveryFoodUse, the
 * hunter recovery path or the vampire recovery path can claim the call. Otherwise MCA's own food
 * search runs with its canEat check redirected, so villagers on a werewolf diet only accept
 * werewolf recovery food. completeUsingItem is cancelled when the vampire recovery completes, and
 * each stopUsingItem call clears any pending vampire recovery.
 */
package com.valdalix.mca_vampirism_compat.mixin;

import com.valdalix.mca_vampirism_compat.service.McaDefensiveVillagerService;
import com.valdalix.mca_vampirism_compat.service.McaFactionDietService;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = VillagerEntityMCA.class, remap = false)
public abstract class VillagerEntityMCARecoveryMixin {
    /**
     * Shadow of MCA's private static canEat so the redirect can still call the original check; the
     * body is only a placeholder.
     */
    @Shadow
    private static boolean canEat(ItemStack stack) {
        throw new AssertionError();
    }

    @Inject(method = "startRecoveryFoodUse()Z", at = @At("HEAD"), cancellable = true)
    private void mcaVampirismCompat$startSpecialRecovery(CallbackInfoReturnable<Boolean> cir) {
        VillagerEntityMCA villager = (VillagerEntityMCA) (Object) this;
        // The hunter path is checked first; when it consumes food, the call reports true and MCA's
        // search is skipped.
        if (McaDefensiveVillagerService.consumeHunterRecoveryFoodWithoutChangingHand(villager)) {
            cir.setReturnValue(true);
            return;
        }
        // For vampire-diet villagers the result is whatever startVampireRecovery returns, and
        // MCA's food search never runs, even when it returns false.
        if (McaFactionDietService.usesVampireRecoveryDiet(villager)) {
            cir.setReturnValue(McaFactionDietService.startVampireRecovery(villager));
        }
    }

    @Redirect(
            method = "startRecoveryFoodUse()Z",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/conczin/mca/entity/VillagerEntityMCA;canEat(Lnet/minecraft/world/item/ItemStack;)Z"))
    private boolean mcaVampirismCompat$onlyAllowWerewolfRecoveryFood(ItemStack stack) {
        VillagerEntityMCA villager = (VillagerEntityMCA) (Object) this;
        // Example: a werewolf-diet villager holding food MCA can eat but that is not werewolf
        // recovery food gets false. Any other villager gets plain canEat.
        return canEat(stack)
                && (!McaFactionDietService.usesWerewolfRecoveryDiet(villager)
                || McaFactionDietService.isWerewolfRecoveryFood(stack));
    }

    @Inject(method = "completeUsingItem", at = @At("HEAD"), cancellable = true)
    private void mcaVampirismCompat$completeVampireBloodRecovery(CallbackInfo ci) {
        // True means the vampire recovery finished and MCA's completion is skipped; false lets MCA
        // complete the item normally.
        if (McaFactionDietService.completeVampireRecovery((VillagerEntityMCA) (Object) this)) {
            ci.cancel();
        }
    }

    @Inject(method = "stopUsingItem", at = @At("TAIL"))
    private void mcaVampirismCompat$clearCanceledVampireRecovery(CallbackInfo ci) {
        McaFactionDietService.cancelVampireRecovery((VillagerEntityMCA) (Object) this);
    }
}
