/*
 * Hooks the compat capture logic that turns MCA villagers into item stacks and back. On pickup,
 * the permission service may cancel the capture, and afterwards it may report a failed capture.
 * Before a villager is saved to a stack, its hunter weapon is reconciled. After a successful save
 * or a stack creation, the faction payload is written onto the stack. Loading goes the other way:
 * after a stored villager is created, and just before a spawned one is added to the world, the
 * payload is restored and the weapon reconciled again.
 */
package com.valdalix.mca_vampirism_compat.mixin;

import com.valdalix.mca_vampirism_compat.easyvillagers.McaEvStatePayload;
import com.valdalix.mca_vampirism_compat.easyvillagers.McaFactionPickupPermissionService;
import com.valdalix.mca_vampirism_compat.service.McaDefensiveVillagerService;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "com.valdalix.mcaevcompat.CompatLogic", priority = 2000, remap = false)
public abstract class McaEvCompatCaptureMixin {
	/**
	 * Reconciling first means the stack records the villager's weapon state after reconciliation.
	 */
	@Inject(method = "saveMcaVillagerToStack", at = @At("HEAD"), require = 0, remap = false)
	private static void mcaVampirismCompat$reconcileReservedHunterWeaponBeforeCapture(ItemStack stack, Villager villager, long gameTime, CallbackInfoReturnable<Boolean> cir) {
		if (villager instanceof VillagerEntityMCA mcaVillager) {
			McaDefensiveVillagerService.reconcileHunterWeapon(mcaVillager);
		}
	}

	@Inject(method = "captureMcaVillager", at = @At("HEAD"), cancellable = true, require = 0, remap = false)
	private static void vampirismMcaCompat$denyFactionPickup(Villager villager, Player player, CallbackInfo ci) {
		// The string names this call site for the permission service.
		if (McaFactionPickupPermissionService.denyPickupIfNeeded(
				villager,
				player,
				"McaEvCompat CompatLogic.captureMcaVillager")) {
			ci.cancel();
		}
	}

	@Inject(method = "captureMcaVillager", at = @At("RETURN"), require = 0, remap = false)
	private static void vampirismMcaCompat$reportAllowedCaptureFailure(Villager villager, Player player, CallbackInfo ci) {
		// A pickup denied at HEAD returns early, so this only sees captures that the permission
		// service let through.
		McaFactionPickupPermissionService.reportAllowedPickupFailureIfNeeded(
				villager,
				player,
				"McaEvCompat CompatLogic.captureMcaVillager");
	}

	@Inject(method = "saveMcaVillagerToStack", at = @At("RETURN"), require = 0, remap = false)
	private static void vampirismMcaCompat$saveFactionPayload(ItemStack stack, Villager villager, long gameTime, CallbackInfoReturnable<Boolean> cir) {
		// The payload is written only when the save returns true, so a failed save leaves the
		// stack without it.
		if (cir.getReturnValueZ()) {
			McaEvStatePayload.write(stack, villager);
		}
	}

	@Inject(method = "createMcaVillagerStack(Lnet/minecraft/world/entity/npc/Villager;J)Lnet/minecraft/world/item/ItemStack;",
			at = @At("RETURN"), require = 0, remap = false)
	private static void vampirismMcaCompat$saveCreatedStackPayload(Villager villager, long gameTime, CallbackInfoReturnable<ItemStack> cir) {
		// Unlike the save hook, no success flag is checked here; the returned stack always gets
		// the payload.
		McaEvStatePayload.write(cir.getReturnValue(), villager);
	}

	@Inject(method = "createStoredMcaVillagerEntity", at = @At("RETURN"), require = 0, remap = false)
	private static void vampirismMcaCompat$restoreFactionPayload(Level level, ItemStack stack, CallbackInfoReturnable<Villager> cir) {
		// Restores onto the created villager, then reconciles the weapon for MCA villagers only.
		McaEvStatePayload.restore(stack, cir.getReturnValue());
		if (cir.getReturnValue() instanceof VillagerEntityMCA mcaVillager) {
			McaDefensiveVillagerService.reconcileHunterWeapon(mcaVillager);
		}
	}

	/**
	 * require = 1 makes applying the mixin fail if this addFreshEntity call can't be found, unlike
	 * the optional hooks above.
	 */
	@WrapOperation(method = "spawnStoredMcaVillager(Lnet/minecraft/server/level/ServerLevel;Lnet/minecraft/world/item/ItemStack;Lnet/minecraft/core/BlockPos;FLjava/lang/String;)Z",
			at = @At(value = "INVOKE", target = "Lnet/minecraft/server/level/ServerLevel;addFreshEntity(Lnet/minecraft/world/entity/Entity;)Z"),
			require = 1, remap = false)
	private static boolean vampirismMcaCompat$restoreFactionPayloadBeforePlacement(ServerLevel level, Entity entity,
			Operation<Boolean> original, ServerLevel ignoredLevel, ItemStack stack, BlockPos ignoredPos,
			float ignoredYaw, String ignoredAction) {
		// Restoring before addFreshEntity means the villager enters the world with its faction
		// payload and weapon already set; non-villager entities are added unchanged.
		if (entity instanceof Villager villager) {
			McaEvStatePayload.restore(stack, villager);
			if (villager instanceof VillagerEntityMCA mcaVillager) {
				McaDefensiveVillagerService.reconcileHunterWeapon(mcaVillager);
			}
		}
		// The original call's result is returned as is, so placement success is still decided by
		// the world.
		return original.call(level, entity);
	}
}
