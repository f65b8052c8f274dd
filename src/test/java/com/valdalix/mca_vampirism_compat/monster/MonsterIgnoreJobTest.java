/*
 * Runs against a live level where MCA villagers are turned into vampires by adding the vampire
 * trait and reconciling the edited traits, with a minimal zombie placed two blocks east of a
 * villager. The first test shows three things: a zombie drops a vampire as its target and its hit
 * does no damage; filling the nearest-hostile brain memory makes a plain villager panic and play a
 * "surprise" sound while a vampire stays calm; and a vampire guard still targets and hurts a
 * zombie. The second test flips config keys to show that ignoring a vampire and cancelling damage
 * to it are separate switches. Each changed config value is put back in a finally block.
 */
package com.valdalix.mca_vampirism_compat.monster;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdalix.mca_vampirism_compat.JobTestSupport;
import com.valdalix.mca_vampirism_compat.service.McaEditorTraitSyncService;
import com.valdalix.mca_vampirism_compat.trait.McaTraitBridge;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import net.conczin.mca.entity.VillagerEntityMCA;
import net.conczin.mca.entity.ai.brain.VillagerBrain;
import net.conczin.mca.registry.ProfessionsMCA;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.PlayLevelSoundEvent;
import org.junit.jupiter.api.Test;

/** Monsters ignore MCA vampire villagers, which do not panic; a vampire guard still fights monsters. */
class MonsterIgnoreJobTest {
    /** A zombie: a plain hostile monster. */
    static final class Zombie extends Monster {
        /**
         * Zombie.TYPE.create below builds instances through this factory; 0.6 by 1.95 is the
         * hitbox width and height.
         */
        static final EntityType<Zombie> TYPE = new EntityType<>(Zombie::new, MobCategory.MONSTER, 0.6F, 1.95F);

        Zombie(EntityType<Zombie> type, Level level) {
            super(type, level);
        }
    }

    /**
     * The trait is added first and then reconciled, so the reconcile step sees the new trait and
     * brings the mod's vampire state in line with it.
     */
    private static VillagerEntityMCA vampire() throws Exception {
        VillagerEntityMCA villager = JobTestSupport.spawnVillager();
        McaTraitBridge.addVampireTrait(villager);
        McaEditorTraitSyncService.reconcileEditedTraits(villager);
        return villager;
    }

    /**
     * The zombie sits 2 blocks along x from the villager at the same height and is added to the
     * level, so it exists in the world and ticks with it.
     */
    private static Zombie zombieNear(VillagerEntityMCA villager) throws Exception {
        Zombie zombie = Zombie.TYPE.create(JobTestSupport.level());
        zombie.moveTo(villager.getX() + 2, villager.getY(), villager.getZ());
        JobTestSupport.level().addFreshEntity(zombie);
        return zombie;
    }

    @Test
    void zombieIgnoresVampireVillagerWhoDoesNotPanicButGuardStillFights() throws Exception {
        VillagerEntityMCA villager = vampire();
        Zombie zombie = zombieNear(villager);

        // Trying to target a vampire leaves the zombie with no target at all.
        zombie.setTarget(villager);
        assertNull(zombie.getTarget());
        float health = villager.getHealth();
        // doHurtTarget reports false and the health is unchanged, because the default config
        // cancels monster damage to vampire villagers.
        assertFalse(zombie.doHurtTarget(villager));
        assertEquals(health, villager.getHealth());

        // The villager sees the zombie (the sensor's memory): a human panics and cries out, the vampire does not.
        VillagerEntityMCA human = JobTestSupport.spawnVillager();
        // Collects the position of every sound whose id path contains "surprise", so the check can
        // show who cried out and where.
        List<Vec3> cries = new ArrayList<>();
        Consumer<PlayLevelSoundEvent.AtPosition> listener = event -> {
            if (event.getSound().value().getLocation().getPath().contains("surprise")) {
                cries.add(event.getPosition());
            }
        };
        // The listener is on the global event bus, so the finally block unregisters it and later
        // tests do not collect sounds into this list.
        NeoForge.EVENT_BUS.addListener(listener);
        try {
            // Sets the memory directly rather than waiting for the sensor; the human gets a zombie
            // of its own so both villagers face the same case.
            human.getBrain().setMemory(MemoryModuleType.NEAREST_HOSTILE, zombieNear(human));
            villager.getBrain().setMemory(MemoryModuleType.NEAREST_HOSTILE, zombie);
            // Two ticks give both brains a chance to react to the new memory.
            JobTestSupport.tick(2);
        } finally {
            NeoForge.EVENT_BUS.unregister(listener);
        }
        assertTrue(human.getVillagerBrain().isPanicking());
        // Exactly one cry, at the human's position, so the vampire made none.
        assertEquals(List.of(human.position()), cries);
        assertFalse(villager.getVillagerBrain().isPanicking());
        // Checks the tracked PANICKING value as well as the brain's own flag.
        assertFalse(villager.getTrackedValue(VillagerBrain.PANICKING));

        VillagerEntityMCA guard = vampire();
        // The guard profession is set after the vampire trait, so the guard is a vampire too.
        guard.setVillagerData(guard.getVillagerData().setProfession(ProfessionsMCA.GUARD));
        Zombie attacker = zombieNear(guard);
        attacker.setTarget(guard);
        // Unlike the plain vampire above, the guard stays the zombie's target, so guards are left
        // out of the ignore rule.
        assertSame(guard, attacker.getTarget());
        float zombieHealth = attacker.getHealth();
        // 80 ticks is four seconds at 20 ticks per second, time enough for the guard to turn on
        // the zombie and land hits.
        JobTestSupport.tick(80);
        assertSame(attacker, guard.getTarget());
        assertTrue(attacker.getHealth() < zombieHealth);
    }

    @Test
    void configDecidesWhetherTargetsAndDamageAreDropped() throws Exception {
        // Vampire and special villagers each have their own cancel and ignore keys.
        String cancelVampire = "monster_behavior.cancelMonsterDamageToMcaVampireVillagers";
        String cancelSpecial = "monster_behavior.cancelMonsterDamageToSpecialMcaVillagers";
        String ignoreVampire = "monster_behavior.monstersIgnoreMcaVampireVillagers";
        String ignoreSpecial = "monster_behavior.monstersIgnoreSpecialMcaVillagers";
        // setConfig returns the previous value, and the finally block restores it.
        Object oldCancelVampire = JobTestSupport.setConfig(cancelVampire, false);
        Object oldCancelSpecial = JobTestSupport.setConfig(cancelSpecial, false);
        try {
            // Ignored but not protected: the target is dropped, a hit still lands.
            VillagerEntityMCA villager = vampire();
            Zombie zombie = zombieNear(villager);
            zombie.setTarget(villager);
            assertNull(zombie.getTarget());
            float health = villager.getHealth();
            // With both cancel keys off, the hit lands even though the target was dropped.
            assertTrue(zombie.doHurtTarget(villager));
            assertTrue(villager.getHealth() < health);

            // Not ignored: the zombie keeps its target.
            Object oldIgnoreVampire = JobTestSupport.setConfig(ignoreVampire, false);
            Object oldIgnoreSpecial = JobTestSupport.setConfig(ignoreSpecial, false);
            try {
                zombie.setTarget(villager);
                assertSame(villager, zombie.getTarget());
            } finally {
                JobTestSupport.setConfig(ignoreVampire, oldIgnoreVampire);
                JobTestSupport.setConfig(ignoreSpecial, oldIgnoreSpecial);
            }
        } finally {
            JobTestSupport.setConfig(cancelVampire, oldCancelVampire);
            JobTestSupport.setConfig(cancelSpecial, oldCancelSpecial);
        }
    }
}
