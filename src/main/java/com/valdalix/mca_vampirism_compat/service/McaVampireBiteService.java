/*
 * Decides whether a vampire mob may bite a target and applies the result on the server. canBite
 * runs the checks for an infection bite: side, vampire state, curing, target eligibility,
 * distance, and a cooldown kept in the attacker's capability. applyInfectionBite and
 * applyHunterBloodBite stamp that cooldown and then pass the target to the infection service or
 * the hunter-blood service. Bite times stamped on MCA villager targets are what wasRecentlyBitten
 * reads later. canMcaVillagerReceiveInfection combines config flags and immunity checks into an
 * eligibility answer for the target.
 */
package com.valdalix.mca_vampirism_compat.service;

import com.valdalix.mca_vampirism_compat.McaVampirismCompat;
import com.valdalix.mca_vampirism_compat.capability.ModCapabilities;
import com.valdalix.mca_vampirism_compat.config.McaVampirismCompatConfig;
import com.valdalix.mca_vampirism_compat.util.McaVampireTargetUtil;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.conczin.mca.entity.ai.relationship.AgeState;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.player.Player;

public final class McaVampireBiteService {
    /**
     * Squared distance of 9.0 means three blocks, so no square root is taken; a target 3.1 blocks
     * away gives 9.61 and is rejected.
     */
    private static final double MAX_BITE_DISTANCE_SQR = 9.0D;

    private McaVampireBiteService() {
    }

    /**
     * Client-side calls always return false, so capability state is only read on the server. The
     * cooldown check runs last against the attacker's capability, and a vampire without that
     * capability cannot bite.
     */
    public static boolean canBite(PathfinderMob vampire, LivingEntity target) {
        if (vampire.level().isClientSide || !McaVampireStateService.isVampire(vampire)) {
            return false;
        }

        if (McaVampireCureService.isCuring(vampire)) {
            return false;
        }

        if (!McaVampireTargetUtil.isInfectionBiteTarget(vampire, target)) {
            return false;
        }

        if (vampire.distanceToSqr(target) > MAX_BITE_DISTANCE_SQR) {
            return false;
        }

        return ModCapabilities.get(vampire)
                .map(state -> state.canBite(vampire.level().getGameTime(), McaVampirismCompatConfig.biteCooldownTicks()))
                .orElse(false);
    }

    /**
     * Checks only the two config flags and target eligibility; distance, curing and cooldown are
     * left to canBite.
     */
    public static boolean isNonLethalInfectionBite(PathfinderMob vampire, LivingEntity target) {
        return McaVampirismCompatConfig.vampireVillagersUseNonLethalBiteOnHumans()
                && McaVampirismCompatConfig.nonLethalBiteAgainstVillagers()
                && McaVampireTargetUtil.isInfectionBiteTarget(vampire, target);
    }

    /**
     * Runs canBite again, so callers need not check first. markBite stores the time that the next
     * canBite compares against the cooldown. The true result means the bite happened, whatever
     * applySanguinareInfection returned.
     */
    public static boolean applyInfectionBite(PathfinderMob vampire, LivingEntity target) {
        if (!canBite(vampire, target)) {
            return false;
        }

        return ModCapabilities.get(vampire).map(state -> {
            long gameTime = vampire.level().getGameTime();
            state.markBite(gameTime);

            // Only MCA villagers get a bitten timestamp, which is the only kind of target
            // wasRecentlyBitten accepts.
            if (McaVampireStateService.isMcaVillager(target)) {
                ModCapabilities.get(target).ifPresent(targetState -> targetState.markBittenByMcaVampire(gameTime));
            }

            applySanguinareInfection(target, vampire);
            McaVampirismCompat.debugLog(
                    "[BITE] MCA vampire bite attacker={} target={}",
                    vampire.getUUID(),
                    target.getUUID()
            );
            return true;
        }).orElse(false);
    }

    /**
     * Uses the same distance, curing and cooldown rules as canBite, but poisonous-blood
     * eligibility replaces the infection-target check. The relationship policy can veto first, and
     * the cooldown is read and stamped with one game time.
     */
    public static boolean applyHunterBloodBite(PathfinderMob vampire, LivingEntity target) {
        if (McaRelationshipCombatPolicy.blocksAutomaticAttack(vampire, target)) {
            return false;
        }

        if (vampire.level().isClientSide
                || target == null
                || !McaVampireStateService.isVampire(vampire)
                || McaVampireCureService.isCuring(vampire)
                || !McaHunterBloodService.isPoisonousBloodTarget(target)
                || vampire.distanceToSqr(target) > MAX_BITE_DISTANCE_SQR) {
            return false;
        }

        return ModCapabilities.get(vampire).map(state -> {
            long gameTime = vampire.level().getGameTime();
            if (!state.canBite(gameTime, McaVampirismCompatConfig.biteCooldownTicks())) {
                return false;
            }

            state.markBite(gameTime);
            McaHunterBloodService.blockHunterVampireInfection(vampire, target);
            McaVampirismCompat.debugLog(
                    "[HUNTER-BLOOD] MCA vampire poisonous bite attacker={} target={}",
                    vampire.getUUID(),
                    target.getUUID()
            );
            return true;
        }).orElse(false);
    }

    /**
     * The infection service takes the source first, so this call swaps the order of its own
     * parameters.
     */
    public static boolean applySanguinareInfection(LivingEntity target, LivingEntity source) {
        return McaVampireInfectionService.tryApplyConfiguredSanguinare(
                source,
                target,
                McaVampireInfectionService.sourceTypeFor(source)
        );
    }

    /**
     * Returns false for anything that is not an MCA villager; otherwise it asks whether the stored
     * bite time falls within the configured cooldown window.
     */
    public static boolean wasRecentlyBitten(LivingEntity target) {
        if (!McaVampireStateService.isMcaVillager(target)) {
            return false;
        }

        long gameTime = target.level().getGameTime();
        return ModCapabilities.get(target)
                .map(state -> state.wasRecentlyBitten(gameTime, McaVampirismCompatConfig.recentlyBittenTargetCooldownTicks()))
                .orElse(false);
    }

    /**
     * The player UUID and game time are stored on the villager's capability; the debug line is
     * logged even when no capability is present.
     */
    public static void recordPlayerConversionBite(Player player, VillagerEntityMCA villager) {
        ModCapabilities.get(villager).ifPresent(state ->
                state.markVampirePlayerConversionBite(player.getUUID(), villager.level().getGameTime()));
        McaVampirismCompat.debugLog(
                "[BITE] conversion bite recorded villager={} player={}",
                villager.getUUID(),
                player.getUUID()
        );
    }

    /**
     * A child VillagerEntityMCA is rejected unless child infection is allowed. An MCA villager
     * that is not a VillagerEntityMCA passes the last check whatever its age.
     */
    public static boolean canMcaVillagerReceiveInfection(LivingEntity target) {
        if (!McaVampireStateService.isMcaVillager(target) || !McaVampirismCompatConfig.allowMcaVillagerInfection()) {
            return false;
        }

        if (McaHunterBloodService.isHunterVampirismImmune(target)) {
            return false;
        }

        if (McaVampirismCompatConfig.werewolfVillagersImmuneToVampirism()
                && McaWerewolfStateService.isWerewolf(target)) {
            return false;
        }

        return McaVampirismCompatConfig.allowChildInfection()
                || !(target instanceof VillagerEntityMCA villager)
                || villager.getAgeState() == AgeState.ADULT;
    }
}
