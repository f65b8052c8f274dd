/*
 * Adds the shared special melee goal to a hunter combat villager, at most once per entity. Only a
 * server-side adult MCA villager that is not a vampire qualifies. The once-only rule rests on a
 * flag in the entity's mod capability state, so an entity without that capability never gets the
 * goal.
 */
package com.valdalix.mca_vampirism_compat.ai;

import com.valdalix.mca_vampirism_compat.McaVampirismCompat;
import com.valdalix.mca_vampirism_compat.capability.ModCapabilities;
import com.valdalix.mca_vampirism_compat.config.McaVampirismCompatConfig;
import com.valdalix.mca_vampirism_compat.service.McaHunterAlignmentService;
import com.valdalix.mca_vampirism_compat.service.McaVampireStateService;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.conczin.mca.entity.ai.relationship.AgeState;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;

public final class McaHunterAi {
    private McaHunterAi() {
    }

    /**
     * Returns true only on the call that actually adds the goal. Repeat calls, client-side
     * entities, children, vampires, non-hunters and entities without the capability all return
     * false.
     */
    public static boolean registerGoalsIfNeeded(LivingEntity entity) {
        if (!(entity instanceof VillagerEntityMCA villager)
                || villager.level().isClientSide
                || villager.getAgeState() != AgeState.ADULT
                || McaVampireStateService.isVampire(villager)
                || !McaHunterAlignmentService.isHunterCombatVillager(villager)
                || !(entity instanceof PathfinderMob mob)) {
            return false;
        }

        return ModCapabilities.get(villager).map(state -> {
            if (state.areHunterAiGoalsAdded()) {
                return false;
            }

            // Priority 5 is the same slot the vampire and werewolf setups use for this goal. The
            // flag is set straight after adding it, so a later call cannot stack a second copy.
            mob.goalSelector.addGoal(5, new McaSpecialMeleeAttackGoal(mob));
            state.markHunterAiGoalsAdded();
            // The follow range is only logged here and is not applied to the mob by this method.
            McaVampirismCompat.debugLog(
                    "[HUNTER-AI] goals added villager={} followRange={}",
                    villager.getUUID(),
                    McaVampirismCompatConfig.hunterVillagerFollowRange()
            );
            return true;
        }).orElse(false);
    }
}
