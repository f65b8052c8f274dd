/*
 * Guards a persistent hunter weapon held by an MCA villager inside a stored-inventory container.
 * Every read, write and removal hook first asks McaDefensiveVillagerService whether the main or
 * off hand is reserved, and if so it answers for the container instead of letting the original
 * run. Container slots 0–26 are compared directly against backing indices into the villager's own
 * inventory, while 31 and 32 view the hand equipment. equipmentBackings ties each of the six
 * equipment indices, in EQUIPMENT order, to an inventory slot or -1. Reservation is read live on
 * each call, and every injection is skipped silently if its target method is absent.
 */
package com.valdalix.mca_vampirism_compat.mixin;

import com.valdalix.mca_vampirism_compat.service.McaDefensiveVillagerService;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * While a persistent hunter weapon is reserved in the main or off hand, its
 * equipment slot (31 or 32) is read-only and its backing inventory slot is
 * exposed as empty, so the live equipment stays authoritative. Clearing the
 * container keeps the reserved weapon and its backing slot.
 */
@Pseudo
@Mixin(targets = "com.valdalix.mcaevcompat.inventory.McaStoredInventory",
        priority = 2000,
        remap = false)
public abstract class McaEvCompatHunterInventoryMixin {

    /**
     * Backing indices are valid only in 0..26; anything outside that range is treated as having no
     * backing slot, both in the hidden-slot check and when the weapon is restored.
     */
    private static final int MCA_INVENTORY_SIZE = 27;
    private static final int MAIN_HAND_SLOT = 31;
    private static final int OFF_HAND_SLOT = 32;
    /**
     * Also serves as the "nothing reserved" result of reservedEquipmentIndex.
     */
    private static final int NO_BACKING_SLOT = -1;
    /**
     * Order must match equipmentBackings: index 4 is the main hand and 5 the off hand, which
     * reservedEquipmentIndex and clearContent rely on.
     */
    private static final EquipmentSlot[] EQUIPMENT = {
            EquipmentSlot.HEAD,
            EquipmentSlot.CHEST,
            EquipmentSlot.LEGS,
            EquipmentSlot.FEET,
            EquipmentSlot.MAINHAND,
            EquipmentSlot.OFFHAND
    };

    @Shadow
    @Final
    private VillagerEntityMCA villager;

    @Shadow
    @Final
    private int[] equipmentBackings;

    @Shadow
    public abstract void setChanged();

    @Inject(method = "getItem", at = @At("HEAD"), cancellable = true, require = 0)
    private void mcaVampirismCompat$hideReservedHunterWeaponBacking(int slot,
                                                                    CallbackInfoReturnable<ItemStack> cir) {
        if (isReservedBackingSlot(slot)) {
            // Only slots 0..26 can match here, so the equipment view slots 31 and 32 fall through
            // to the normal read.
            cir.setReturnValue(ItemStack.EMPTY);
        }
    }

    @Inject(method = "canSetEquipment", at = @At("HEAD"), cancellable = true, require = 0)
    private void mcaVampirismCompat$makeReservedHunterWeaponReadOnly(int containerSlot,
                                                                     ItemStack stack,
                                                                     CallbackInfoReturnable<Boolean> cir) {
        if (isReservedEquipmentSlot(containerSlot)) {
            cir.setReturnValue(false);
        }
    }

    @Inject(method = "setItem", at = @At("HEAD"), cancellable = true, require = 0)
    private void mcaVampirismCompat$preventReservedHunterWeaponReplacement(int slot,
                                                                           ItemStack stack,
                                                                           CallbackInfo ci) {
        // Blocks writes both to the hand view slot and to the hidden backing slot, so the weapon
        // cannot be swapped through either route.
        if (isReservedViewerSlot(slot)) {
            ci.cancel();
        }
    }

    @Inject(method = "setEquipment", at = @At("HEAD"), cancellable = true, require = 0)
    private void mcaVampirismCompat$preventReservedHunterWeaponBackingRelease(int equipmentIndex,
                                                                              ItemStack requested,
                                                                              CallbackInfo ci) {
        if (isReservedEquipmentIndex(equipmentIndex)) {
            // Indices outside 0..5 are never reserved, so they reach the original method.
            ci.cancel();
        }
    }

    @Inject(method = "removeItem", at = @At("HEAD"), cancellable = true, require = 0)
    private void mcaVampirismCompat$preventReservedHunterWeaponRemoval(int slot, int amount,
                                                                       CallbackInfoReturnable<ItemStack> cir) {
        if (isReservedViewerSlot(slot)) {
            // Returning EMPTY takes nothing out, whatever amount was asked for.
            cir.setReturnValue(ItemStack.EMPTY);
        }
    }

    @Inject(method = "removeItemNoUpdate", at = @At("HEAD"), cancellable = true, require = 0)
    private void mcaVampirismCompat$preventReservedHunterWeaponNoUpdateRemoval(int slot,
                                                                               CallbackInfoReturnable<ItemStack> cir) {
        if (isReservedViewerSlot(slot)) {
            cir.setReturnValue(ItemStack.EMPTY);
        }
    }

    @Inject(method = "clearContent", at = @At("HEAD"), cancellable = true, require = 0)
    private void mcaVampirismCompat$preserveReservedHunterWeaponDuringClear(CallbackInfo ci) {
        int reservedIndex = reservedEquipmentIndex();
        // With nothing reserved, this returns without cancelling, so the container's own clear
        // runs unchanged.
        if (reservedIndex < 0) {
            return;
        }

        // Reconcile first and then ask again, because the service may drop the reservation; the
        // weapon is read only after that.
        McaDefensiveVillagerService.reconcileHunterWeapon(villager);
        reservedIndex = reservedEquipmentIndex();
        if (reservedIndex < 0) {
            return;
        }

        // Copied with count 1 before anything is cleared, because the loop and the inventory clear
        // below would otherwise leave nothing to restore.
        ItemStack weapon = villager.getItemBySlot(EQUIPMENT[reservedIndex]).copyWithCount(1);
        int backing = equipmentBackings[reservedIndex];

        // Every other equipment slot is emptied and unbound; the reserved hand itself is never
        // written.
        for (int equipmentIndex = 0; equipmentIndex < EQUIPMENT.length; equipmentIndex++) {
            if (equipmentIndex != reservedIndex) {
                equipmentBackings[equipmentIndex] = NO_BACKING_SLOT;
                villager.setItemSlot(EQUIPMENT[equipmentIndex], ItemStack.EMPTY);
            }
        }
        // This also wipes the weapon's backing slot, which is refilled just below.
        villager.getInventory().clearContent();

        if (!weapon.isEmpty()) {
            // A backing outside 0..26, such as -1, falls back to slot 0; a backing of 12 stays 12.
            int safeBacking = backing >= 0 && backing < MCA_INVENTORY_SIZE ? backing : 0;
            villager.getInventory().setItem(safeBacking, weapon.copy());
            equipmentBackings[reservedIndex] = safeBacking;
        } else {
            equipmentBackings[reservedIndex] = NO_BACKING_SLOT;
        }

        setChanged();
        // Cancelled after setChanged so the original clear cannot run and undo the restore.
        ci.cancel();
    }

    private boolean isReservedEquipmentSlot(int containerSlot) {
        if (containerSlot == MAIN_HAND_SLOT) {
            return McaDefensiveVillagerService.isPersistentHunterWeaponReserved(
                    villager, EquipmentSlot.MAINHAND);
        }
        if (containerSlot == OFF_HAND_SLOT) {
            return McaDefensiveVillagerService.isPersistentHunterWeaponReserved(
                    villager, EquipmentSlot.OFFHAND);
        }
        return false;
    }

    private boolean isReservedViewerSlot(int containerSlot) {
        return isReservedEquipmentSlot(containerSlot) || isReservedBackingSlot(containerSlot);
    }

    private boolean isReservedBackingSlot(int containerSlot) {
        if (containerSlot < 0 || containerSlot >= MCA_INVENTORY_SIZE) {
            return false;
        }
        int reservedIndex = reservedEquipmentIndex();
        // True only for the single slot bound to the reserved hand.
        return reservedIndex >= 0 && equipmentBackings[reservedIndex] == containerSlot;
    }

    private boolean isReservedEquipmentIndex(int equipmentIndex) {
        return equipmentIndex >= 0
                && equipmentIndex < EQUIPMENT.length
                && McaDefensiveVillagerService.isPersistentHunterWeaponReserved(
                villager, EQUIPMENT[equipmentIndex]);
    }

    private int reservedEquipmentIndex() {
        // The main hand is checked first, so if both hands are reserved, only index 4 is treated
        // as reserved by clearContent and the backing-slot check.
        if (isReservedEquipmentIndex(4)) {
            return 4;
        }
        return isReservedEquipmentIndex(5) ? 5 : NO_BACKING_SLOT;
    }
}
