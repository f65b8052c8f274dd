/*
 * Checks vampire-trait villagers by day and what a cure undoes. A helper spawns a villager and
 * adds the vampire trait. The first test creates three vampires at night and builds a floor and a
 * roofed spot beside one of them. It lets the state sync run, switches to midday, and compares
 * health and position. The second test cuts the cure duration to 20 ticks and has a player apply a
 * weakness potion, a golden apple and a garlic injection in that order. It then compares the
 * schedule before and after, and compares how fast two babies age. Level time and config are
 * restored in finally.
 */
package com.valdalix.mca_vampirism_compat.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdalix.mca_vampirism_compat.JobTestSupport;

import de.teamlapen.vampirism.core.ModItems;

import java.util.List;
import java.util.Optional;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.conczin.mca.entity.ai.SchedulesMCA;
import net.conczin.mca.entity.ai.Traits;
import net.conczin.mca.entity.ai.relationship.AgeState;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.schedule.Schedule;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.Test;

/** MCA vampire villagers by day: sun damage, shelter, night schedule (restored on cure), faster growing babies. */
class VampireDayJobTest {
    private static VillagerEntityMCA vampire() throws Exception {
        VillagerEntityMCA villager = JobTestSupport.spawnVillager();
        villager.getTraits().addTrait(Traits.get(ResourceLocation.parse("vampirism_mca_compat:vampire")).orElseThrow());
        return villager;
    }

    @Test
    void vampireVillagerBurnsAndSeeksShelterByDay() throws Exception {
        ServerLevel level = JobTestSupport.level();
        long dayTime = level.getDayTime();
        Object oldBurn = JobTestSupport.setConfig("vampire.vampireVillagersBurnInSun", true);
        try {
            // Turned by the trait during the night (the 100-tick state sync), then the day comes.
            level.setDayTime(18000);
            VillagerEntityMCA exposed = vampire();
            VillagerEntityMCA hatted = vampire();
            hatted.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.LEATHER_HELMET));
            VillagerEntityMCA sheltering = vampire();
            // Ground around the sheltering vampire and a roofed spot three blocks east.
            BlockState stone = new Block(BlockBehaviour.Properties.of()).defaultBlockState();
            BlockPos home = sheltering.blockPosition();
            // dx and dz each run from -4 to 4, giving a 9 by 9 floor one block below the
            // sheltering vampire that it can walk across to the roofed spot.
            for (int dx = -4; dx <= 4; dx++) {
                for (int dz = -4; dz <= 4; dz++) {
                    level.setBlockAndUpdate(home.offset(dx, -1, dz), stone);
                }
            }
            BlockPos shelter = home.offset(3, 0, 0);
            // One block two above the shelter position forms the roof. After 60 ticks of day the
            // vampire must be standing exactly at that position.
            level.setBlockAndUpdate(shelter.offset(0, 2, 0), stone);
            // Waiting while it is still night means no sun damage is taken before the health
            // baselines are read.
            JobTestSupport.tick(100);
            level.setDayTime(6000);

            float health = exposed.getHealth();
            JobTestSupport.tick(60);
            // Sixty ticks in the sun cost the bare-headed vampire exactly 3 health. The helmeted
            // one loses nothing.
            assertEquals(health - 3.0F, exposed.getHealth());
            assertEquals(health, hatted.getHealth());
            assertEquals(shelter, sheltering.blockPosition());
            float sheltered = sheltering.getHealth();
            JobTestSupport.tick(40);
            assertEquals(sheltered, sheltering.getHealth());
            // The vampire state also switches the brain to MCA's night-owl schedule.
            assertSame(SchedulesMCA.NIGHT_OWL_DEFAULT, exposed.getBrain().getSchedule());
        } finally {
            level.setDayTime(dayTime);
            JobTestSupport.setConfig("vampire.vampireVillagersBurnInSun", oldBurn);
        }
    }

    @Test
    void scheduleRestoredOnCureAndBabiesGrowFaster() throws Exception {
        Object oldCure = JobTestSupport.setConfig("vampire.vampireCureDurationTicks", 20);
        try {
            VillagerEntityMCA vampire = vampire();
            // The schedule is saved before the state sync runs, so after the cure it is compared
            // with the villager's own schedule rather than a default.
            Schedule own = vampire.getBrain().getSchedule();
            JobTestSupport.tick(100);
            assertSame(SchedulesMCA.NIGHT_OWL_DEFAULT, vampire.getBrain().getSchedule());

            ServerPlayer healer = JobTestSupport.joinPlayer("DayHealer", vampire.getX() + 1, vampire.getY(), vampire.getZ());
            ItemStack weakness = new ItemStack(Items.POTION);
            weakness.set(DataComponents.POTION_CONTENTS, new PotionContents(Optional.empty(), Optional.empty(),
                    List.of(new MobEffectInstance(MobEffects.WEAKNESS, 6000))));
            // Each cure item is put in the player's main hand and used on the vampire in list
            // order. With the cure duration at 20 ticks, waiting 40 ticks is enough for it to
            // finish.
            for (ItemStack cure : List.of(weakness, new ItemStack(Items.GOLDEN_APPLE), new ItemStack(ModItems.INJECTION_GARLIC.get()))) {
                healer.setItemInHand(InteractionHand.MAIN_HAND, cure);
                healer.interactOn(vampire, InteractionHand.MAIN_HAND);
            }
            JobTestSupport.tick(40);
            assertFalse(McaVampireStateService.isVampire(vampire));
            assertSame(own, vampire.getBrain().getSchedule());

            VillagerEntityMCA baby = vampire();
            baby.setAgeState(AgeState.BABY);
            VillagerEntityMCA human = JobTestSupport.spawnVillager();
            human.setAgeState(AgeState.BABY);
            int start = baby.getAge();
            JobTestSupport.tick(20);
            // Both ages are measured against the vampire baby's starting age. After 20 ticks the
            // vampire baby must have moved further.
            assertTrue(baby.getAge() - start > human.getAge() - start);
        } finally {
            JobTestSupport.setConfig("vampire.vampireCureDurationTicks", oldCure);
        }
    }
}
