/*
 * Guards Mob.setItemSlot so that a persistent hunter's weapon stays in its reserved equipment
 * slot. Before any slot write, the defensive villager service decides whether the change should be
 * refused.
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
public abstract class MobHunterWeaponSlotMixin {

    @Inject(method = "setItemSlot", at = @At("HEAD"), cancellable = true)
    private void mcaVampirismCompat$keepPersistentHunterWeaponInReservedSlot(
            EquipmentSlot slot, ItemStack stack, CallbackInfo ci) {
        if (McaDefensiveVillagerService.shouldRejectPersistentHunterWeaponSlotMutation(
                (Mob) (Object) this, slot, stack)) {
            // Cancelling at the head drops the write entirely, so the slot keeps its old stack and
            // the caller gets no sign of the refusal.
            ci.cancel();
        }
    }
}
