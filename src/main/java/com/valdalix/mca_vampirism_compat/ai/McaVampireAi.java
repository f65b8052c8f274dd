/*
 * Gives an adult MCA vampire villager two combat goals, once: an infection-bite goal at priority 4
 * and the shared melee goal at priority 5. Priority 4 is the lower number, so the goal selector
 * prefers the bite goal whenever its conditions hold. A capability flag blocks re-adding the
 * goals, and an entity without the capability gets neither.
 */
package com.valdalix.mca_vampirism_compat.ai;

import com.valdalix.mca_vampirism_compat.McaVampirismCompat;
import com.valdalix.mca_vampirism_compat.capability.ModCapabilities;
import com.valdalix.mca_vampirism_compat.config.McaVampirismCompatConfig;
import com.valdalix.mca_vampirism_compat.util.McaVillagerUtil;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.conczin.mca.entity.ai.relationship.AgeState;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;

public final class McaVampireAi {
    private McaVampireAi() {
    }

    public static boolean registerGoalsIfNeeded(LivingEntity entity) {
        // Returns false without touching capability state for non-vampires, non-adults and mobs
        // that cannot pathfind.
        if (!McaVillagerUtil.isMcaVampire(entity) || !isAdultMcaVillager(entity) || !(entity instanceof PathfinderMob mob)) {
            return false;
        }

        return ModCapabilities.get(entity).map(state -> {
            if (state.areAiGoalsAdded()) {
                return false;
            }

            // Uses the same clamp as the melee goal's chase speed, so both goals move the vampire
            // at one pace.
            double speed = Math.min(
                    McaVampirismCompatConfig.specialVillagerChaseGoalSpeed(),
                    Math.min(McaVampirismCompatConfig.specialVillagerMaxNavigationSpeed(), 1.0D)
            );
            mob.goalSelector.addGoal(4, new McaVampireInfectBiteGoal(mob, speed, true));
            mob.goalSelector.addGoal(5, new McaSpecialMeleeAttackGoal(mob));
            state.markAiGoalsAdded();
            McaVampirismCompat.debugLog("[VAMPIRE-AI] goals added villager={}", entity.getUUID());
            return true;
        }).orElse(false);
    }

    private static boolean isAdultMcaVillager(LivingEntity entity) {
        return entity instanceof VillagerEntityMCA villager && villager.getAgeState() == AgeState.ADULT;
    }
}
