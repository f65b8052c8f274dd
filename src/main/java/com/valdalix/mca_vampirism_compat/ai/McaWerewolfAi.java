/*
 * Adds the shared melee goal once to a werewolf MCA villager. This happens only when werewolf
 * villager AI is enabled in config, on the server, for an adult that is not also a vampire.
 * Vampire state wins, so a villager that is both gets no werewolf goal here. A separate werewolf
 * flag in the capability state tracks this addition apart from the hunter and vampire flags.
 */
package com.valdalix.mca_vampirism_compat.ai;

import com.valdalix.mca_vampirism_compat.McaVampirismCompat;
import com.valdalix.mca_vampirism_compat.capability.ModCapabilities;
import com.valdalix.mca_vampirism_compat.config.McaVampirismCompatConfig;
import com.valdalix.mca_vampirism_compat.service.McaVampireStateService;
import com.valdalix.mca_vampirism_compat.service.McaWerewolfStateService;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.conczin.mca.entity.ai.relationship.AgeState;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;

public final class McaWerewolfAi {
    private McaWerewolfAi() {
    }

    public static boolean registerGoalsIfNeeded(LivingEntity entity) {
        // The config switch is checked first, so with it off nothing else is evaluated and false
        // is returned.
        if (!McaVampirismCompatConfig.enableMcaWerewolfVillagerAi()
                || !(entity instanceof VillagerEntityMCA villager)
                || villager.level().isClientSide
                || villager.getAgeState() != AgeState.ADULT
                || McaVampireStateService.isVampire(villager)
                || !McaWerewolfStateService.isWerewolf(villager)
                || !(entity instanceof PathfinderMob mob)) {
            return false;
        }

        return ModCapabilities.get(villager).map(state -> {
            // Already added for this entity: returning false tells the caller that nothing
            // changed.
            if (state.areWerewolfAiGoalsAdded()) {
                return false;
            }

            mob.goalSelector.addGoal(5, new McaSpecialMeleeAttackGoal(mob));
            state.markWerewolfAiGoalsAdded();
            // Follow range and maximum chase distance are only logged here; this method does not
            // apply them to the mob.
            McaVampirismCompat.debugLog(
                    "[WEREWOLF-AI] goals added villager={} followRange={} maxChase={}",
                    villager.getUUID(),
                    McaVampirismCompatConfig.werewolfVillagerFollowRange(),
                    McaVampirismCompatConfig.werewolfVillagerMaxChaseDistanceFromHome()
            );
            return true;
        }).orElse(false);
    }
}
