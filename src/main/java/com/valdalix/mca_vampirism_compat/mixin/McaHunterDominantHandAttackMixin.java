/*
 * Redirects the main-hand lookup inside the MCA villager's doHurtTarget so that, when the
 * defensive villager service approves, the attack uses the item in the villager's dominant hand.
 * With require = 0 the redirect is optional, and a missing call site leaves the attack unchanged.
 */
package com.valdalix.mca_vampirism_compat.mixin;

import com.valdalix.mca_vampirism_compat.service.McaDefensiveVillagerService;

import net.conczin.mca.entity.VillagerEntityMCA;

import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(value = VillagerEntityMCA.class, remap = false)
public abstract class McaHunterDominantHandAttackMixin {

    @Redirect(method = "doHurtTarget",
            at = @At(value = "INVOKE", target = "Lnet/conczin/mca/entity/VillagerEntityMCA;getMainHandItem()Lnet/minecraft/world/item/ItemStack;"),
            require = 0)
    private ItemStack mcaVampirismCompat$useDominantHunterWeaponForNativeAttack(VillagerEntityMCA villager) {
        if (McaDefensiveVillagerService.shouldUseDominantHunterWeaponForNativeAttack(villager)) {
            return villager.getItemInHand(villager.getDominantHand());
        }
        // Otherwise it returns the normal main-hand item, as the original call would.
        return villager.getMainHandItem();
    }
}
