/*
 * Drives a villager's melee combat on each tick. It looks at the target, paths toward it with
 * throttled repathing while out of reach, stops its own path once in reach, and strikes on a
 * cooldown set by the villager's classified type. Target validity and drop decisions come from the
 * combat service, and tick drops the target itself when a drop reason appears. A flag records
 * whether this goal started the current navigation. That lets stop halt only movement it owns, and
 * leave it running when MCA command state says movement must be preserved.
 */
package com.valdalix.mca_vampirism_compat.ai;

import com.valdalix.mca_vampirism_compat.McaVampirismCompat;
import com.valdalix.mca_vampirism_compat.config.McaVampirismCompatConfig;
import com.valdalix.mca_vampirism_compat.service.McaCommandRespectService;
import com.valdalix.mca_vampirism_compat.service.McaSpecialVillagerClassifier;
import com.valdalix.mca_vampirism_compat.service.McaSpecialVillagerCombatService;
import com.valdalix.mca_vampirism_compat.service.McaSpecialVillagerType;

import java.util.EnumSet;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.Goal;

/**
 * Melee goal used by hunter, werewolf and vampire MCA villagers.
 */
public class McaSpecialMeleeAttackGoal extends Goal {
    /**
     * Squared 1.5 blocks. After the repath cooldown has run out, a new path is issued only once
     * the target has moved at least 1.5 blocks from where the last path aimed.
     */
    private static final double REPATH_TARGET_MOVED_DISTANCE_SQR = 1.5 * 1.5;

    private final PathfinderMob mob;
    private final double meleeSpeedModifier;
    private final double chaseSpeedModifier;
    private int attackCooldown;
    private int repathCooldown;
    private boolean wasControllingCombatNavigation;
    /**
     * Target and position captured by markNavigationTarget when a path was last issued. They are
     * compared against the live target to decide on repathing.
     */
    private LivingEntity lastNavigationTarget;
    private double lastTargetX;
    private double lastTargetY;
    private double lastTargetZ;

    public McaSpecialMeleeAttackGoal(PathfinderMob mob) {
        this.mob = mob;
        // Both speeds are capped by the configured navigation maximum and never exceed 1.0. For
        // example, a chase setting of 1.3 with a maximum of 1.2 gives 1.0.
        this.meleeSpeedModifier = Math.min(
                McaVampirismCompatConfig.specialVillagerMeleeGoalSpeed(),
                Math.min(McaVampirismCompatConfig.specialVillagerMaxNavigationSpeed(), 1.0D)
        );
        this.chaseSpeedModifier = Math.min(
                McaVampirismCompatConfig.specialVillagerChaseGoalSpeed(),
                Math.min(McaVampirismCompatConfig.specialVillagerMaxNavigationSpeed(), 1.0D)
        );
        // Claiming MOVE and LOOK stops the goal selector from running other goals that need those
        // controls at the same time.
        this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        return mob instanceof VillagerEntityMCA villager
                && McaSpecialVillagerCombatService.isValidMeleeTarget(villager, mob.getTarget());
    }

    @Override
    public boolean canContinueToUse() {
        if (!(mob instanceof VillagerEntityMCA villager)) {
            return false;
        }

        LivingEntity target = mob.getTarget();
        // Continuing also requires that there be no drop reason, which canUse does not check. A
        // target with a drop reason can therefore start the goal, and the first tick then drops
        // it.
        return McaSpecialVillagerCombatService.isValidMeleeTarget(villager, target)
                && McaSpecialVillagerCombatService.targetDropReason(villager, target) == null;
    }

    @Override
    public void start() {
        mob.setAggressive(true);
        // A zero cooldown lets the very first tick in reach attack at once.
        this.attackCooldown = 0;
        this.repathCooldown = 0;
        this.wasControllingCombatNavigation = false;
        this.resetNavigationTracking();
    }

    @Override
    public void stop() {
        mob.setAggressive(false);
        boolean preserveMcaMovement = mob instanceof VillagerEntityMCA villager
                && McaCommandRespectService.shouldPreserveMcaMovement(villager);

        // Navigation is stopped only if this goal issued it. Otherwise it could cancel a path set
        // by MCA or by another goal.
        if (wasControllingCombatNavigation && !preserveMcaMovement) {
            mob.getNavigation().stop();
            if (mob instanceof VillagerEntityMCA villager) {
                McaVampirismCompat.verboseAiLog("[MOVEMENT] combat navigation stopped villager={} reason=GOAL_STOP", villager.getUUID());
            }
        } else if (wasControllingCombatNavigation && mob instanceof VillagerEntityMCA villager) {
            McaVampirismCompat.verboseAiLog("[MOVEMENT] preserve MCA navigation villager={} reason={}", villager.getUUID(), McaCommandRespectService.getCommandState(villager));
        }

        this.wasControllingCombatNavigation = false;
        this.repathCooldown = 0;
        this.resetNavigationTracking();
    }

    @Override
    public void tick() {
        if (!(mob instanceof VillagerEntityMCA villager)) {
            return;
        }

        LivingEntity target = mob.getTarget();

        // When the service reports a reason, it clears the target and this tick does nothing else.
        String dropReason = McaSpecialVillagerCombatService.targetDropReason(villager, target);
        if (dropReason != null) {
            McaSpecialVillagerCombatService.dropTarget(villager, dropReason);
            return;
        }
        if (!McaSpecialVillagerCombatService.isValidMeleeTarget(villager, target)) {
            return;
        }

        mob.getLookControl().setLookAt(target, 30.0F, 30.0F);
        if (this.repathCooldown > 0) {
            this.repathCooldown--;
        }

        // Both sides are squared distances. With widths of 0.6 for the villager and 0.6 for the
        // target, reach is 0.6*2 + 0.6 = 1.8, squared 3.24.
        double distanceToTarget = mob.distanceToSqr(target);
        double attackReach = this.attackReachSqr(target);
        double speedModifier = (distanceToTarget > attackReach)
                ? this.chaseSpeedModifier
                : this.meleeSpeedModifier;

        if (distanceToTarget > attackReach) {
            // The previous flag is kept so the start log fires only on the change from not
            // navigating to navigating.
            boolean wasAlreadyControllingNavigation = this.wasControllingCombatNavigation;
            // If moveTo fails, the flag and the tracked target stay unchanged, so a later tick
            // tries again.
            if (this.shouldRepathTo(target) && mob.getNavigation().moveTo(target, speedModifier)) {
                this.wasControllingCombatNavigation = true;
                this.markNavigationTarget(target);
                if (!wasAlreadyControllingNavigation) {
                    McaVampirismCompat.verboseAiLog("[MOVEMENT] combat navigation started villager={} target={} speed={}", villager.getUUID(), target.getUUID(), speedModifier);
                }
            }
        } else if (this.wasControllingCombatNavigation) {
            // Once in reach, the goal cancels its own path so the villager stops walking into the
            // target. It clears the tracking so a new chase repaths immediately.
            mob.getNavigation().stop();
            this.wasControllingCombatNavigation = false;
            this.resetNavigationTracking();
            McaVampirismCompat.verboseAiLog("[MOVEMENT] combat navigation stopped villager={} reason=IN_ATTACK_RANGE", villager.getUUID());
        }
        // Limits this log to once every 20 ticks.
        if (villager.tickCount % 20 == 0) {
            McaVampirismCompat.verboseAiLog("[MOVEMENT] looking at combat target villager={} target={}", villager.getUUID(), target.getUUID());
        }

        // The cooldown counts down on every valid tick, including while chasing, so time spent
        // approaching counts toward the next swing.
        if (this.attackCooldown > 0) {
            this.attackCooldown--;
        }

        if (distanceToTarget > attackReach || this.attackCooldown > 0) {
            return;
        }

        McaSpecialVillagerType type = McaSpecialVillagerClassifier.classify(villager);
        // The cooldown is set before the attack, so a swing that performMeleeAttack reports as not
        // landing still waits the full cooldown.
        this.attackCooldown = McaSpecialVillagerCombatService.attackCooldownFor(type);

        boolean attacked = McaSpecialVillagerCombatService.performMeleeAttack(villager, target, type);
        if (attacked) {
            McaVampirismCompat.debugLog(
                    "[SPECIAL-AI] attack villager={} villagerType={} target={} damage={}",
                    villager.getUUID(),
                    type,
                    target.getUUID(),
                    McaSpecialVillagerCombatService.attackDamageFor(type)
            );
        }
    }

    private double attackReachSqr(LivingEntity target) {
        // Reach is twice the villager's width plus the target's width.
        double reach = mob.getBbWidth() * 2.0 + target.getBbWidth();
        return reach * reach;
    }

    private boolean shouldRepathTo(LivingEntity target) {
        if (target == null) {
            return false;
        }
        // A new target or a finished path repaths at once. Otherwise the goal waits for the
        // cooldown, then needs the target to have moved at least 1.5 blocks.
        if (this.lastNavigationTarget != target || mob.getNavigation().isDone()) {
            return true;
        }
        if (this.repathCooldown > 0) {
            return false;
        }
        return target.distanceToSqr(this.lastTargetX, this.lastTargetY, this.lastTargetZ) >= REPATH_TARGET_MOVED_DISTANCE_SQR;
    }

    private void markNavigationTarget(LivingEntity target) {
        this.lastNavigationTarget = target;
        this.lastTargetX = target.getX();
        this.lastTargetY = target.getY();
        this.lastTargetZ = target.getZ();
        // Clamped to at least 1, so a zero or negative setting still holds repathing back for one
        // tick.
        this.repathCooldown = Math.max(1, McaVampirismCompatConfig.specialVillagerCombatRepathIntervalTicks());
    }

    private void resetNavigationTracking() {
        // A null target reference makes the next shouldRepathTo treat any target as new.
        this.lastNavigationTarget = null;
        this.lastTargetX = 0.0D;
        this.lastTargetY = 0.0D;
        this.lastTargetZ = 0.0D;
    }
}
