/*
 * Keeps a hunter weapon in a villager's dominant hand while MCA's EquipmentTask refreshes gear. At
 * the head of start the defensive villager service first gets to prepare the weapon. Inside start,
 * the two redirects skip clearing the dominant hand or dominant slot, and the melee and ranged
 * equip methods are cancelled outright, whenever shouldPreserveHunterWeaponDuringMcaEquipmentTask
 * says so. Other hands, other slots and other villagers go through to the original calls
 * unchanged.
 */
package com.valdalix.mca_vampirism_compat.mixin;

import com.valdalix.mca_vampirism_compat.service.McaDefensiveVillagerService;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.conczin.mca.entity.ai.brain.tasks.EquipmentTask;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = EquipmentTask.class, remap = false)
public abstract class McaEquipmentTaskMixin {
	@Inject(method = "start(Lnet/minecraft/server/level/ServerLevel;Lnet/conczin/mca/entity/VillagerEntityMCA;J)V", at = @At("HEAD"))
	private void mcaVampirismCompat$prepareHunterWeaponBeforeEquipmentRefresh(ServerLevel level, VillagerEntityMCA villager, long gameTime, CallbackInfo ci) {
		// Runs before any of start's own clearing or equipping calls, so the preserve checks below
		// see the prepared state.
		McaDefensiveVillagerService.prepareHunterWeaponForMcaEquipmentTask(villager);
	}

	@Inject(method = "equipBestWeapon(Lnet/conczin/mca/entity/VillagerEntityMCA;Lnet/minecraft/world/item/Item;)V", at = @At("HEAD"), cancellable = true)
	private void mcaVampirismCompat$keepHunterWeaponDuringMcaMeleeEquip(VillagerEntityMCA villager, Item requestedItem, CallbackInfo ci) {
		if (McaDefensiveVillagerService.shouldPreserveHunterWeaponDuringMcaEquipmentTask(villager)) {
			// Cancelling skips MCA's whole best-weapon pick, so the requested item is not equipped
			// for this villager on this run.
			ci.cancel();
		}
	}

	@Inject(method = "equipBestRanged(Lnet/conczin/mca/entity/VillagerEntityMCA;Lnet/minecraft/world/item/Item;)V", at = @At("HEAD"), cancellable = true)
	private void mcaVampirismCompat$keepHunterWeaponDuringMcaRangedEquip(VillagerEntityMCA villager, Item requestedItem, CallbackInfo ci) {
		if (McaDefensiveVillagerService.shouldPreserveHunterWeaponDuringMcaEquipmentTask(villager)) {
			ci.cancel();
		}
	}

	@Redirect(method = "start(Lnet/minecraft/server/level/ServerLevel;Lnet/conczin/mca/entity/VillagerEntityMCA;J)V",
			at = @At(value = "INVOKE", target = "Lnet/conczin/mca/entity/VillagerEntityMCA;setItemInHand(Lnet/minecraft/world/InteractionHand;Lnet/minecraft/world/item/ItemStack;)V"))
	private void mcaVampirismCompat$keepHunterHandDuringMcaClear(VillagerEntityMCA villager, InteractionHand hand, ItemStack stack) {
		// Only the dominant hand is protected; a write to the other hand still goes through.
		if (hand == villager.getDominantHand() && McaDefensiveVillagerService.shouldPreserveHunterWeaponDuringMcaEquipmentTask(villager)) {
			return;
		}
		// Any call that is not skipped is forwarded unchanged, so start behaves as before for
		// villagers without a preserved weapon.
		villager.setItemInHand(hand, stack);
	}

	@Redirect(method = "start(Lnet/minecraft/server/level/ServerLevel;Lnet/conczin/mca/entity/VillagerEntityMCA;J)V",
			at = @At(value = "INVOKE", target = "Lnet/conczin/mca/entity/VillagerEntityMCA;setItemSlot(Lnet/minecraft/world/entity/EquipmentSlot;Lnet/minecraft/world/item/ItemStack;)V"))
	private void mcaVampirismCompat$keepHunterSlotDuringMcaClear(VillagerEntityMCA villager, EquipmentSlot slot, ItemStack stack) {
		// Same rule as the hand redirect, applied to the dominant equipment slot.
		if (slot == villager.getDominantSlot() && McaDefensiveVillagerService.shouldPreserveHunterWeaponDuringMcaEquipmentTask(villager)) {
			return;
		}
		villager.setItemSlot(slot, stack);
	}
}
