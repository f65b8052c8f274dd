/*
 * Reuses vanilla melee attack behaviour, limited to targets the vampire target utility accepts as
 * infection-bite targets. It runs only while the mob is still an MCA vampire and its MCA command
 * state does not suppress autonomous biting. Pathing and attack timing come from MeleeAttackGoal.
 * This class adds the gating, an explicit look-at and a stop that leaves command-driven movement
 * alone.
 */
package com.valdalix.mca_vampirism_compat.ai;

import com.valdalix.mca_vampirism_compat.service.McaCommandRespectService;
import com.valdalix.mca_vampirism_compat.util.McaVampireTargetUtil;
import com.valdalix.mca_vampirism_compat.util.McaVillagerUtil;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;

public class McaVampireInfectBiteGoal extends MeleeAttackGoal {
    private final PathfinderMob vampire;

    public McaVampireInfectBiteGoal(PathfinderMob vampire, double speedModifier, boolean followingTargetEvenIfNotSeen) {
        super(vampire, speedModifier, followingTargetEvenIfNotSeen);
        this.vampire = vampire;
    }

    @Override
    public boolean canUse() {
        LivingEntity target = this.vampire.getTarget();
        // The mod's own checks come first, so they short-circuit before the vanilla canUse
        // computes a path to the target.
        return McaVillagerUtil.isMcaVampire(this.vampire)
                && !this.isCommandSuppressed()
                && target != null
                && McaVampireTargetUtil.isInfectionBiteTarget(this.vampire, target)
                && super.canUse();
    }

    @Override
    public boolean canContinueToUse() {
        LivingEntity target = this.vampire.getTarget();
        // The same gates are re-checked while running, so losing vampire state, a new command or
        // an ineligible target ends the goal.
        return McaVillagerUtil.isMcaVampire(this.vampire)
                && !this.isCommandSuppressed()
                && target != null
                && McaVampireTargetUtil.isInfectionBiteTarget(this.vampire, target)
                && super.canContinueToUse();
    }

    @Override
    public void tick() {
        LivingEntity target = this.vampire.getTarget();
        // The look-at is skipped for a missing or dead target, while super.tick still runs.
        if (target != null && target.isAlive()) {
            this.vampire.getLookControl().setLookAt(target, 30.0F, 30.0F);
        }
        super.tick();
    }

    @Override
    public void stop() {
        // When MCA movement must be preserved, only aggression is cleared. The vanilla stop, which
        // also halts navigation, is skipped so a commanded path keeps going.
        if (this.vampire instanceof VillagerEntityMCA villager && McaCommandRespectService.shouldPreserveMcaMovement(villager)) {
            this.vampire.setAggressive(false);
            return;
        }
        super.stop();
    }

    private boolean isCommandSuppressed() {
        return this.vampire instanceof VillagerEntityMCA villager
                && McaCommandRespectService.shouldSuppressAutonomousBiteOrHunt(villager);
    }
}
