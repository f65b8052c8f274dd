/*
 * Lets McaDefensiveVillagerService veto any equipment write on any Mob before it happens; a veto
 * cancels setItemSlot, so the previous stack stays in the slot.
 */
package com.valdalix.mca_vampirism_compat.mixin;

import com.valdalix.mca_vampirism_compat.service.McaDefensiveVillagerService;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Mob.class)
public abstract class MobHunterWeaponMixin {

    /**
     * Reject equipment writes that would overwrite a reserved persistent hunter
     * weapon slot.
     */
    @Inject(method = "setItemSlot", at = @At("HEAD"), cancellable = true)
    private void mcaVampirismCompat$keepPersistentHunterWeaponInSlot(EquipmentSlot slot, ItemStack stack,
                                                                     CallbackInfo ci) {
        // Checked at HEAD for every mob, not only villagers; the service decides from the mob, the
        // slot and the new stack.
        if (McaDefensiveVillagerService.shouldRejectPersistentHunterWeaponSlotMutation(
                (Mob) (Object) this, slot, stack)) {
            ci.cancel();
        }
    }
}
