/*
 * Checks that a hurt villager recovers only from the food its faction trait allows. One helper
 * builds each villager the same way: the trait, a helmet, bread in the main hand, then 10 magic
 * damage. The vampire first gets a 99-blood bottle and then a 100-blood bottle, which separates a
 * bottle that is short of blood from a full one. The werewolf gets cooked beef. For both villagers
 * the bread stays in hand, which shows they never eat it.
 */
package com.valdalix.mca_vampirism_compat.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.valdalix.mca_vampirism_compat.JobTestSupport;
import de.teamlapen.vampirism.core.ModDataComponents;
import de.teamlapen.vampirism.core.ModItems;
import de.teamlapen.vampirism.items.component.BottleBlood;
import net.conczin.mca.entity.VillagerEntityMCA;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/** Hurt faction villagers recover only on their diet: vampires from blood bottles, werewolves from their food. */
class RecoveryDietJobTest {
    /**
     * Puts the given amount in the bottle-blood data component. The test uses 99 and 100 to sit on
     * either side of the amount that heals.
     */
    private static ItemStack bottle(int blood) {
        ItemStack bottle = new ItemStack(ModItems.BLOOD_BOTTLE.get());
        bottle.set(ModDataComponents.BOTTLE_BLOOD.get(), new BottleBlood(blood));
        return bottle;
    }

    private static VillagerEntityMCA hurtVillager(String trait) throws Exception {
        VillagerEntityMCA villager = JobTestSupport.spawnVillager();
        JobTestSupport.editTraits(villager, trait);
        villager.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.LEATHER_HELMET)); // no sun damage
        villager.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.BREAD));
        // Health after this call is the baseline. Every later gain is measured from it, not from
        // max health.
        villager.hurt(villager.damageSources().magic(), 10.0F);
        return villager;
    }

    @Test
    void vampireHealsFromFullBloodBottlesAndWerewolfEatsOnlyItsFood() throws Exception {
        VillagerEntityMCA vampire = hurtVillager("vampirism_mca_compat:vampire");
        float hurtHealth = vampire.getHealth();
        ItemStack lowBottle = bottle(99);
        vampire.getInventory().addItem(lowBottle);
        JobTestSupport.tick(100);
        assertEquals(hurtHealth, vampire.getHealth()); // neither the bread nor a 99-blood bottle heals
        assertEquals(1, vampire.getMainHandItem().getCount());

        // Writing slot 1 directly lets the last check read back the very stack the vampire drank
        // from.
        vampire.getInventory().setItem(1, bottle(100));
        JobTestSupport.tick(60);
        // One full bottle gives exactly 1 health within 60 ticks. The bottle is kept but emptied
        // from 100 blood to 0.
        assertEquals(hurtHealth + 1.0F, vampire.getHealth());
        assertEquals(Items.BREAD, vampire.getMainHandItem().getItem());
        assertEquals(0, vampire.getInventory().getItem(1).get(ModDataComponents.BOTTLE_BLOOD.get()).blood());

        VillagerEntityMCA werewolf = hurtVillager("vampirism_mca_compat:werewolf");
        float werewolfHurt = werewolf.getHealth();
        werewolf.getInventory().addItem(new ItemStack(Items.COOKED_BEEF));
        JobTestSupport.tick(60);
        // A gain of exactly 8 health shows the werewolf ate the beef and not the bread still in
        // its hand.
        assertEquals(werewolfHurt + 8.0F, werewolf.getHealth());
        assertEquals(Items.BREAD, werewolf.getMainHandItem().getItem());
        assertEquals(1, werewolf.getMainHandItem().getCount());
    }
}
