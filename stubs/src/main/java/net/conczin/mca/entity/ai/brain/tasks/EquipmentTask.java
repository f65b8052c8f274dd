// Stand-in for MCA's EquipmentTask: puts on or takes off a villager's armour and arms it while it has a target.
package net.conczin.mca.entity.ai.brain.tasks;

import java.util.function.Function;
import java.util.function.Predicate;
import net.conczin.mca.entity.EquipmentSet;
import net.conczin.mca.entity.VillagerEntityMCA;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class EquipmentTask {
    private static final EquipmentSlot[] ARMOR = {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};

    private final Predicate<VillagerEntityMCA> condition;
    private final Function<VillagerEntityMCA, EquipmentSet> equipmentSet;
    private boolean lastArmorWearState;
    private boolean lastHasAttackTarget;

    /** condition: whether the villager should wear its armour now. */
    public EquipmentTask(Predicate<VillagerEntityMCA> condition, Function<VillagerEntityMCA, EquipmentSet> equipmentSet) {
        this.condition = condition;
        this.equipmentSet = equipmentSet;
    }

    /** Runs start when the armour condition or the presence of a target changed since the last run. */
    public boolean tryStart(ServerLevel level, VillagerEntityMCA villager, long time) {
        if (lastArmorWearState == condition.test(villager) && lastHasAttackTarget == (villager.getTarget() != null)) {
            return false;
        }
        start(level, villager, time);
        return true;
    }

    protected void start(ServerLevel level, VillagerEntityMCA villager, long time) {
        lastArmorWearState = condition.test(villager);
        lastHasAttackTarget = villager.getTarget() != null;
        EquipmentSet set = equipmentSet.apply(villager);
        for (EquipmentSlot slot : ARMOR) {
            villager.setItemSlot(slot, lastArmorWearState ? new ItemStack(set.get(slot)) : ItemStack.EMPTY);
        }
        if (lastHasAttackTarget) {
            if (set.isRanged()) {
                equipBestRanged(villager, set.get(EquipmentSlot.MAINHAND));
            } else {
                equipBestWeapon(villager, set.get(EquipmentSlot.MAINHAND));
            }
            villager.setItemInHand(villager.getOpposingHand(), new ItemStack(set.get(EquipmentSlot.OFFHAND)));
        } else {
            villager.setItemInHand(villager.getDominantHand(), ItemStack.EMPTY);
            villager.setItemInHand(villager.getOpposingHand(), ItemStack.EMPTY);
        }
    }

    /** The set's weapon goes to the dominant hand (MCA's set equipment is given, not taken from the inventory). */
    protected void equipBestWeapon(VillagerEntityMCA villager, Item weapon) {
        villager.setItemInHand(villager.getDominantHand(), new ItemStack(weapon));
    }

    protected void equipBestRanged(VillagerEntityMCA villager, Item weapon) {
        villager.setItemInHand(villager.getDominantHand(), new ItemStack(weapon));
    }
}
