/*
 * Sends vampire villagers to shade in daytime by reusing the vanilla sun-fleeing goal. It is gated
 * by a config switch, by the mob still being an MCA vampire and by the world being in daytime. The
 * same gates are re-checked while running, so turning the option off, the mob ceasing to be a
 * vampire, or the day ending stops an active flight.
 */
package com.valdalix.mca_vampirism_compat.ai;

import com.valdalix.mca_vampirism_compat.config.McaVampirismCompatConfig;
import com.valdalix.mca_vampirism_compat.util.McaVillagerUtil;

import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.FleeSunGoal;

public class McaVampireSeekShelterGoal extends FleeSunGoal {
    private final PathfinderMob vampire;

    public McaVampireSeekShelterGoal(PathfinderMob vampire, double speedModifier) {
        super(vampire, speedModifier);
        this.vampire = vampire;
    }

    @Override
    public boolean canUse() {
        // The cheap config and state checks run before super.canUse, which searches for a shaded
        // spot.
        return McaVampirismCompatConfig.vampireVillagersAvoidSun()
                && McaVillagerUtil.isMcaVampire(this.vampire)
                && this.vampire.level().isDay()
                && super.canUse();
    }

    @Override
    public boolean canContinueToUse() {
        return McaVampirismCompatConfig.vampireVillagersAvoidSun()
                && McaVillagerUtil.isMcaVampire(this.vampire)
                && this.vampire.level().isDay()
                && super.canContinueToUse();
    }
}
