/*
 * Applies the dominant-hand weapon substitution to the main-hand lookup in the base Mob
 * doHurtTarget, so attacks that run through the shared mob code also use the hunter's chosen
 * weapon.
 */
package com.valdalix.mca_vampirism_compat.mixin;

import com.valdalix.mca_vampirism_compat.service.McaDefensiveVillagerService;

import net.conczin.mca.entity.VillagerEntityMCA;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(value = Mob.class, remap = false)
public abstract class MobHunterDominantHandAttackMixin {

    /**
     * require = 0 lets loading go on without this redirect if the call site is not found.
     */
    @Redirect(method = "doHurtTarget",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/Mob;getMainHandItem()Lnet/minecraft/world/item/ItemStack;"),
            require = 0,
            remap = false)
    private ItemStack mcaVampirismCompat$useDominantHunterWeaponForVanillaAttack(Mob mob) {
        if (mob instanceof VillagerEntityMCA villager
                && McaDefensiveVillagerService.shouldUseDominantHunterWeaponForNativeAttack(villager)) {
            return villager.getItemInHand(villager.getDominantHand());
        }
        // Mobs that are not MCA villagers, and villagers the service rejects, get the ordinary
        // main-hand item, so they attack as before.
        return mob.getMainHandItem();
    }
}
