/*
 * Decides whether an entity counts as a hunter-aligned MCA villager, and builds the combat and
 * vampire-AI checks on that answer. Only VillagerEntityMCA instances can qualify. Vampire
 * villagers are ruled out first, and so are werewolf villagers when the werewolf-immunity option
 * is on. A remaining villager qualifies through any one of three sources: the trait bridge, the
 * hunter-village flag in its capability state, or a defensive or hunter-alignment window still
 * open at the current game time. The other public checks wrap isHunterAligned, adding config gates
 * or a faction fallback.
 */
package com.valdalix.mca_vampirism_compat.service;

import com.valdalix.mca_vampirism_compat.VampiricVillagerState;
import com.valdalix.mca_vampirism_compat.capability.ModCapabilities;
import com.valdalix.mca_vampirism_compat.config.McaVampirismCompatConfig;
import com.valdalix.mca_vampirism_compat.service.faction.hunter.McaHunterAggressionPolicy;
import com.valdalix.mca_vampirism_compat.trait.McaTraitBridge;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/**
 * Aggregates the trait bridge, village state, and defensive mode into one hunter-alignment fact.
 */
public final class McaHunterAlignmentService {
    private McaHunterAlignmentService() {}

    /**
     * Alias of isHunterAligned; the blood, social and trade services call it under this name.
     */
    public static boolean isMcaHunterVillager(Entity entity) {
        return isHunterAligned(entity);
    }

    public static boolean isHunterAligned(Entity entity) {
        if (!(entity instanceof VillagerEntityMCA villager)) {
            return false;
        }
        // The exclusion runs before any positive source, so a vampire villager that also carries
        // the hunter trait still returns false.
        if (McaVampireStateService.isVampire(villager)
                || (McaWerewolfStateService.isWerewolf(villager)
                && McaVampirismCompatConfig.werewolfVillagersImmuneToHunterConversion())) {
            return false;
        }
        return hasHunterTrait(villager) || isVillageHunter(villager) || isDefensiveHunter(villager);
    }

    public static boolean isMcaHunterAligned(Entity entity) {
        return isHunterAligned(entity);
    }

    public static boolean hasHunterTrait(VillagerEntityMCA villager) {
        return villager != null && McaTraitBridge.hasHunterTrait(villager);
    }

    /**
     * Needs both defensive-mode config flags, a non-null villager and the aggression policy's
     * approval for TEMPORARY_DEFENSE. Each window is inclusive: with an until-tick of 1000, game
     * time 1000 passes and 1001 fails. A villager without the capability returns false.
     */
    public static boolean isDefensiveHunter(VillagerEntityMCA villager) {
        if (!McaVampirismCompatConfig.defensiveModeGrantsHunterTrait()
                || !McaVampirismCompatConfig.defensiveVillagersAreHunterAligned()
                || villager == null
                || !McaHunterAggressionPolicy.canEnterDefensiveAggressiveMode(
                villager,
                McaHunterAggressionPolicy.DefensiveReason.TEMPORARY_DEFENSE
        )) {
            return false;
        }

        // Read once so that both windows are compared against the same tick.
        long gameTime = villager.level().getGameTime();
        return ModCapabilities.get(villager)
                .map(state -> (state.isDefensiveMode() && gameTime <= state.getDefensiveModeUntilTick())
                        || (state.isHunterAligned() && gameTime <= state.getHunterAlignmentUntilTick()))
                .orElse(false);
    }

    public static boolean isVillageHunter(VillagerEntityMCA villager) {
        if (villager == null) {
            return false;
        }
        return ModCapabilities.get(villager)
                .map(VampiricVillagerState::isHunterVillageApplied)
                .orElse(false);
    }

    /**
     * Adds one case beyond isHunterAligned: an active defensive window that the aggression policy
     * approves counts even when the two defensive config flags are off, so defensive villagers can
     * fight without becoming hunter-aligned.
     */
    public static boolean isHunterCombatVillager(Entity entity) {
        if (!(entity instanceof VillagerEntityMCA villager)) {
            return false;
        }
        if (McaVampireStateService.isVampire(villager)
                || (McaWerewolfStateService.isWerewolf(villager)
                && McaVampirismCompatConfig.werewolfVillagersImmuneToHunterConversion())) {
            return false;
        }
        if (isHunterAligned(villager)) {
            return true;
        }
        return ModCapabilities.get(villager)
                .map(state -> state.isDefensiveMode()
                        && villager.level().getGameTime() <= state.getDefensiveModeUntilTick()
                        && McaHunterAggressionPolicy.canEnterDefensiveAggressiveMode(
                        villager,
                        McaHunterAggressionPolicy.DefensiveReason.TEMPORARY_DEFENSE
                ))
                .orElse(false);
    }

    /**
     * Falls back to McaVampireFactionService.isHunter for any living entity that is not a
     * hunter-aligned MCA villager.
     */
    public static boolean isHunterLikeEntity(Entity entity) {
        if (isMcaHunterAligned(entity)) {
            return true;
        }
        return entity instanceof LivingEntity
                && McaVampireFactionService.isHunter(entity);
    }

    /**
     * Needs the vampire-AI flag and at least one of the two attack flags before alignment is even
     * checked.
     */
    public static boolean shouldTreatAsHunterEnemyForVampires(Entity entity) {
        return McaVampirismCompatConfig.defensiveVillagersCountAsHuntersForVampireAi()
                && (McaVampirismCompatConfig.hunterVillagersAttackMcaVampireVillagers()
                || McaVampirismCompatConfig.defensiveVillagersCanAttackMcaVampireVillagers())
                && isMcaHunterAligned(entity);
    }
}
