/*
 * Stops the compat proxy equipment sync from overwriting a slot on the target MCA villager when
 * the defensive villager service reports a persistent hunter weapon reserved there; every other
 * slot syncs as normal.
 */
package com.valdalix.mca_vampirism_compat.mixin;

import com.valdalix.mca_vampirism_compat.service.McaDefensiveVillagerService;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "com.valdalix.mcaevcompat.CompatLogic", priority = 2000, remap = false)
public abstract class McaEvCompatHunterEquipmentSyncMixin {
	/**
	 * require = 0 lets this load when the optional CompatLogic class or its syncEquipmentSlot
	 * method is absent.
	 */
	@Inject(method = "syncEquipmentSlot", at = @At("HEAD"), cancellable = true, require = 0, remap = false)
	private static void mcaVampirismCompat$keepReservedHunterEquipmentDuringProxySync(LivingEntity source, VillagerEntityMCA target, EquipmentSlot slot, CallbackInfo ci) {
		if (McaDefensiveVillagerService.isPersistentHunterWeaponReserved(target, slot)) {
			ci.cancel();
		}
	}
}
