package com.valdalix.mca_vampirism_compat.mixin;

import com.valdalix.mca_vampirism_compat.service.McaDefensiveVillagerService;

import forge.net.conczin.mca.entity.VillagerEntityMCA;

import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(value = VillagerEntityMCA.class, remap = false)
public abstract class McaHunterDominantHandAttackMixin {

    /**
     * With require = 0, a missing call site leaves the attack unchanged instead of failing the
     * mixin load.
     */
    @Redirect(method = "m_7327_",
            at = @At(value = "INVOKE", target = "Lforge/net/conczin/mca/entity/VillagerEntityMCA;m_21205_()Lnet/minecraft/world/item/ItemStack;"),
            require = 0)
    private ItemStack mcaVampirismCompat$useDominantHunterWeaponForNativeAttack(VillagerEntityMCA villager) {
        // When the service approves, the weapon comes from the dominant hand rather than the
        // main-hand slot.
        if (McaDefensiveVillagerService.shouldUseDominantHunterWeaponForNativeAttack(villager)) {
            return villager.m_21120_(villager.getDominantHand());
        }
        // Any other case keeps the call that was redirected, so normal attacks behave as before.
        return villager.m_21205_();
    }
}
