/*
 * Checks vampire-trait villagers biting, both over live ticks and through direct doHurtTarget
 * calls. One helper spawns a villager with an optional trait, and the other places it beside
 * another villager along the x axis. Each test sets the level time to night (18000) or midday
 * (6000) and sets the conversion chance to 1.0 so infection is certain. Both are restored in
 * finally, because the level and config are shared with other tests.
 */
package com.valdalix.mca_vampirism_compat.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdalix.mca_vampirism_compat.JobTestSupport;
import com.valdalix.mca_vampirism_compat.util.VampirismEffectCompat;

import de.teamlapen.vampirism.core.ModEffects;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.conczin.mca.entity.ai.Traits;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

/** MCA vampire villagers bite humans at night (infection, non-lethal) and are poisoned by hunter blood. */
class VampireBiteJobTest {
    private static VillagerEntityMCA villager(String trait) throws Exception {
        VillagerEntityMCA villager = JobTestSupport.spawnVillager();
        // A null trait leaves a plain human villager. Otherwise the name is prefixed with the
        // mod's namespace, and orElseThrow fails the test if no such trait is registered.
        if (trait != null) {
            villager.getTraits().addTrait(Traits.get(ResourceLocation.parse("vampirism_mca_compat:" + trait)).orElseThrow());
        }
        return villager;
    }

    private static VillagerEntityMCA besides(VillagerEntityMCA other, double dx, String trait) throws Exception {
        VillagerEntityMCA villager = villager(trait);
        villager.moveTo(other.getX() + dx, other.getY(), other.getZ());
        return villager;
    }

    @Test
    void vampireVillagerBitesHumanAtNight() throws Exception {
        ServerLevel level = JobTestSupport.level();
        long dayTime = level.getDayTime();
        Object oldChance = JobTestSupport.setConfig("vampire.conversionChanceOnBite", 1.0);
        try {
            level.setDayTime(18000);
            VillagerEntityMCA vampire = villager("vampire");
            VillagerEntityMCA human = besides(vampire, 1.5, null);
            // Advances one tick at a time for up to 200 ticks and stops as soon as the effect
            // appears. The checks that follow therefore see the state right after the bite.
            for (int i = 0; i < 200 && !human.hasEffect(VampirismEffectCompat.sanguinare()); i++) {
                JobTestSupport.tick(1);
            }
            assertTrue(human.hasEffect(VampirismEffectCompat.sanguinare()));
            // Full health and no target show that the night bite infected the human without
            // wounding it or starting a fight.
            assertEquals(human.getMaxHealth(), human.getHealth());
            assertNull(vampire.getTarget());

            // The bite cooldown holds: a second human close by is left alone.
            VillagerEntityMCA next = besides(vampire, -1.5, null);
            JobTestSupport.tick(200);
            assertFalse(next.hasEffect(VampirismEffectCompat.sanguinare()));
        } finally {
            level.setDayTime(dayTime);
            JobTestSupport.setConfig("vampire.conversionChanceOnBite", oldChance);
        }
    }

    @Test
    void biteDamageIsCappedAndHunterBloodPoisons() throws Exception {
        ServerLevel level = JobTestSupport.level();
        long dayTime = level.getDayTime();
        Object oldChance = JobTestSupport.setConfig("vampire.conversionChanceOnBite", 1.0);
        Object oldDamage = JobTestSupport.setConfig("vampire.villagerBiteDamage", 1.0);
        try {
            level.setDayTime(6000);
            VillagerEntityMCA vampire = villager("vampire");
            VillagerEntityMCA human = besides(vampire, 1, null);
            // At midday the same call is a plain attack. There is no infection, and the damage is
            // above the configured 1.0, so the bite damage value was not used.
            vampire.doHurtTarget(human);
            assertFalse(human.hasEffect(VampirismEffectCompat.sanguinare()));
            float dayHit = human.getMaxHealth() - human.getHealth();
            assertTrue(dayHit > 1.0F);

            level.setDayTime(18000);
            VillagerEntityMCA nightHuman = besides(vampire, -1, null);
            vampire.doHurtTarget(nightHuman);
            assertTrue(nightHuman.hasEffect(VampirismEffectCompat.sanguinare()));
            // At night the damage equals the configured 1.0 exactly, so health ends at max minus
            // 1.
            assertEquals(nightHuman.getMaxHealth() - 1.0F, nightHuman.getHealth());

            // A human player is bitten the same way.
            VillagerEntityMCA stalker = villager("vampire");
            // A fresh vampire and a player one block east test the bite on players apart from the
            // villager case.
            ServerPlayer walker = JobTestSupport.joinPlayer("NightWalker", stalker.getX() + 1, stalker.getY(), stalker.getZ());
            stalker.doHurtTarget(walker);
            assertTrue(walker.hasEffect(VampirismEffectCompat.sanguinare()));
            assertEquals(walker.getMaxHealth() - 1.0F, walker.getHealth());

            VillagerEntityMCA biter = villager("vampire");
            VillagerEntityMCA hunter = besides(biter, 1, "hunter");
            biter.doHurtTarget(hunter);
            // It is still night here. Biting a hunter-trait villager poisons the biter and does
            // not infect the hunter, but the hunter still takes the 1.0 bite damage.
            assertTrue(biter.hasEffect(VampirismEffectCompat.holder(ModEffects.POISON.get())));
            assertFalse(hunter.hasEffect(VampirismEffectCompat.sanguinare()));
            assertEquals(hunter.getMaxHealth() - 1.0F, hunter.getHealth());
        } finally {
            level.setDayTime(dayTime);
            JobTestSupport.setConfig("vampire.conversionChanceOnBite", oldChance);
            JobTestSupport.setConfig("vampire.villagerBiteDamage", oldDamage);
        }
    }
}
