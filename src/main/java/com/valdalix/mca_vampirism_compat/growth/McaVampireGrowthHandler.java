/*
 * Speeds up or slows the aging of MCA child villagers that count as vampires, on the server side
 * only. It checks config and vampire status first, then age. It then lets the entity's capability
 * state decide whether the configured interval has elapsed, adds extra age, and records the tick.
 */
package com.valdalix.mca_vampirism_compat.growth;

import com.valdalix.mca_vampirism_compat.capability.ModCapabilities;
import com.valdalix.mca_vampirism_compat.config.McaVampirismCompatConfig;
import com.valdalix.mca_vampirism_compat.trait.McaTraitBridge;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.conczin.mca.entity.ai.relationship.AgeState;
import net.minecraft.world.entity.LivingEntity;

/**
 * Server-side growth boost for MCA vampire children.
 */
public final class McaVampireGrowthHandler {
    private McaVampireGrowthHandler() {
    }

    public static void processGrowth(LivingEntity entity) {
        if (entity.level().isClientSide
                || !McaVampirismCompatConfig.allowVampireChildrenGrowthBoost()
                || !McaTraitBridge.isVampireByTraitOrCapability(entity)) {
            return;
        }

        // A negative vanilla age means a child, so an age of 0 or more, or an adult MCA age state,
        // gets no boost.
        if (!(entity instanceof VillagerEntityMCA babyVillager)
                || babyVillager.getAgeState() == AgeState.ADULT
                || babyVillager.getAge() >= 0) {
            return;
        }

        ModCapabilities.get(entity).ifPresent(state -> {
            long now = entity.level().getGameTime();
            long interval = McaVampirismCompatConfig.growthProcessIntervalTicks();
            if (!state.canProcessGrowth(now, interval)) {
                return;
            }

            // The multiplier applies to the configured measurement interval, not to every
            // physical tick. Round the accumulated extra age instead of truncating small values.
            int extra = (int) Math.round(interval * (McaVampirismCompatConfig.vampireBabyGrowthMultiplier() - 1.0));
            // Example: interval 20 and multiplier 3.0 give an extra 40, while a multiplier below 1
            // gives a negative extra that pushes age further below 0. setAge is capped at 0 so the
            // added age never makes it positive.
            int nextAge = babyVillager.getAge() + extra;
            babyVillager.setAge(Math.min(0, nextAge));
            state.markGrowthTick(now);
        });
    }
}
