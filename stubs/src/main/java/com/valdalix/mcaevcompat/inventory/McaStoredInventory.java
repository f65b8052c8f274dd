// Stand-in for mca-ev-compat's McaStoredInventory: a stored MCA villager's 27 inventory slots plus its 6 equipment slots.
package com.valdalix.mcaevcompat.inventory;

import java.util.Arrays;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.minecraft.world.Container;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class McaStoredInventory implements Container {
    public static final int INVENTORY_SIZE = 27;
    /** Container slots 27-32 show head, chest, legs, feet, main hand and off hand. */
    private static final EquipmentSlot[] EQUIPMENT = {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS,
            EquipmentSlot.FEET, EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND};

    private final VillagerEntityMCA villager;
    /** For each equipment slot, the inventory slot holding the worn item (MCA wears items from its inventory), or -1. */
    private final int[] equipmentBackings = new int[EQUIPMENT.length];
    private final Runnable onChanged;

    public McaStoredInventory(VillagerEntityMCA villager, Runnable onChanged) {
        this.villager = villager;
        this.onChanged = onChanged;
        Arrays.fill(equipmentBackings, -1);
    }

    @Override
    public int getContainerSize() {
        return INVENTORY_SIZE + EQUIPMENT.length;
    }

    @Override
    public boolean isEmpty() {
        for (int slot = 0; slot < getContainerSize(); slot++) {
            if (!getItem(slot).isEmpty()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public ItemStack getItem(int slot) {
        if (slot >= 0 && slot < INVENTORY_SIZE) {
            return villager.getInventory().getItem(slot);
        }
        int index = slot - INVENTORY_SIZE;
        return index >= 0 && index < EQUIPMENT.length ? villager.getItemBySlot(EQUIPMENT[index]) : ItemStack.EMPTY;
    }

    /** Armour goes only into its own slot; the hands take anything. */
    public boolean canSetEquipment(int slot, ItemStack stack) {
        int index = slot - INVENTORY_SIZE;
        if (index < 0 || index >= EQUIPMENT.length) {
            return false;
        }
        return stack.isEmpty() || !EQUIPMENT[index].isArmor() || villager.getEquipmentSlotForItem(stack) == EQUIPMENT[index];
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        if (slot >= 0 && slot < INVENTORY_SIZE) {
            villager.getInventory().setItem(slot, stack);
            for (int index = 0; index < EQUIPMENT.length; index++) {
                if (equipmentBackings[index] == slot) {
                    villager.setItemSlot(EQUIPMENT[index], stack.copy());
                    if (stack.isEmpty()) {
                        equipmentBackings[index] = -1;
                    }
                }
            }
            setChanged();
        } else if (canSetEquipment(slot, stack)) {
            setEquipment(slot - INVENTORY_SIZE, stack);
        }
    }

    /** Wears the stack in the equipment slot, keeping the worn item in a backing inventory slot. */
    public void setEquipment(int equipmentIndex, ItemStack stack) {
        int backing = equipmentBackings[equipmentIndex];
        if (backing < 0 && !stack.isEmpty()) {
            backing = firstEmptyInventorySlot();
        }
        if (backing >= 0) {
            villager.getInventory().setItem(backing, stack.copy());
        }
        equipmentBackings[equipmentIndex] = stack.isEmpty() ? -1 : backing;
        villager.setItemSlot(EQUIPMENT[equipmentIndex], stack.copy());
        setChanged();
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        ItemStack current = getItem(slot);
        if (current.isEmpty() || amount <= 0) {
            return ItemStack.EMPTY;
        }
        ItemStack rest = current.copy();
        ItemStack taken = rest.split(amount);
        setItem(slot, rest);
        return taken;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        ItemStack current = getItem(slot).copy();
        setItem(slot, ItemStack.EMPTY);
        return current;
    }

    @Override
    public void setChanged() {
        onChanged.run();
    }

    @Override
    public boolean stillValid(Player player) {
        return villager.isAlive();
    }

    @Override
    public void clearContent() {
        for (int index = 0; index < EQUIPMENT.length; index++) {
            equipmentBackings[index] = -1;
            villager.setItemSlot(EQUIPMENT[index], ItemStack.EMPTY);
        }
        villager.getInventory().clearContent();
        setChanged();
    }

    private int firstEmptyInventorySlot() {
        for (int slot = 0; slot < INVENTORY_SIZE; slot++) {
            if (villager.getInventory().getItem(slot).isEmpty()) {
                return slot;
            }
        }
        return -1;
    }
}
