/*
 * Maps a villager to one `McaSpecialVillagerType` by checking roles in a fixed order, with cures
 * first, and derives yes/no questions from that single label. Cure detection reads the
 * capability's cure flags and recorded ticks. The other roles are asked of the vampire, werewolf,
 * hunter and defensive services. The public predicates all go through `classify` or
 * `classifyCure`, and config decides whether infected humans count as special and whether monster
 * panic is suppressed.
 */
package com.valdalix.mca_vampirism_compat.service;

import com.valdalix.mca_vampirism_compat.capability.ModCapabilities;
import com.valdalix.mca_vampirism_compat.config.McaVampirismCompatConfig;
import com.valdalix.mca_vampirism_compat.util.VampirismEffectCompat;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.conczin.mca.entity.ai.relationship.AgeState;

public final class McaSpecialVillagerClassifier {

    private McaSpecialVillagerClassifier() {
    }

    /**
     * The order gives precedence: cure, vampire, werewolf, hunter, defensive, child, infected,
     * then normal human. Age is checked after the special roles, so a non-adult vampire still
     * classifies as VAMPIRE, while a non-adult infected villager is CHILD.
     */
    public static McaSpecialVillagerType classify(VillagerEntityMCA villager) {
        if (villager == null) {
            return McaSpecialVillagerType.UNKNOWN;
        }

        McaSpecialVillagerType cureType = classifyCure(villager);

        if (cureType == McaSpecialVillagerType.CURING_VAMPIRE
                || cureType == McaSpecialVillagerType.CURING_WEREWOLF) {
            return cureType;
        }

        if (McaVampireStateService.isVampire(villager)) {
            return McaSpecialVillagerType.VAMPIRE;
        }

        if (McaWerewolfStateService.isWerewolf(villager)) {
            return McaSpecialVillagerType.WEREWOLF;
        }

        if (McaHunterAlignmentService.isMcaHunterVillager(villager)) {
            return McaSpecialVillagerType.HUNTER;
        }

        if (McaDefensiveVillagerService.isDefensiveVillager(villager)) {
            return McaSpecialVillagerType.DEFENSIVE;
        }

        if (villager.getAgeState() != AgeState.ADULT) {
            return McaSpecialVillagerType.CHILD;
        }

        if (isInfected(villager)) {
            return McaSpecialVillagerType.HUMAN_INFECTED;
        }

        return McaSpecialVillagerType.HUMAN_NORMAL;
    }

    /**
     * Returns UNKNOWN for null, for a missing capability, or when no cure is found, and never
     * returns any other non-cure type. When both cures appear, the vampire cure is chosen.
     */
    public static McaSpecialVillagerType classifyCure(VillagerEntityMCA villager) {
        if (villager == null) {
            return McaSpecialVillagerType.UNKNOWN;
        }

        return ModCapabilities.get(villager).map(state -> {
            // A recorded start or finish tick still counts as an ongoing cure.
            boolean vampireCure = state.isCuringVampire()
                    || state.getCureStartedTick() >= 0L
                    || state.getCureFinishTick() >= 0L;

            boolean werewolfCure = state.isCuringWerewolf()
                    || state.getWerewolfCureStartedTick() >= 0L
                    || state.getWerewolfCureFinishTick() >= 0L;

            if (vampireCure) {
                return McaSpecialVillagerType.CURING_VAMPIRE;
            }

            if (werewolfCure) {
                return McaSpecialVillagerType.CURING_WEREWOLF;
            }

            return McaSpecialVillagerType.UNKNOWN;
        }).orElse(McaSpecialVillagerType.UNKNOWN);
    }

    public static boolean isCuring(VillagerEntityMCA villager) {
        McaSpecialVillagerType type = classifyCure(villager);

        return type == McaSpecialVillagerType.CURING_VAMPIRE
                || type == McaSpecialVillagerType.CURING_WEREWOLF;
    }

    /**
     * Curing villagers count as special. Infected humans count only when the monster-ignore config
     * option is on.
     */
    public static boolean isSpecialNonHuman(VillagerEntityMCA villager) {
        return switch (classify(villager)) {
            case VAMPIRE,
                 HUNTER,
                 WEREWOLF,
                 DEFENSIVE,
                 CURING_VAMPIRE,
                 CURING_WEREWOLF -> true;

            case HUMAN_INFECTED ->
                    McaVampirismCompatConfig.infectedMcaVillagersCountAsSpecialForMonsterIgnore();

            case HUMAN_NORMAL,
                 CHILD,
                 UNKNOWN -> false;
        };
    }

    /**
     * Non-adults are rejected before classifying. Curing villagers are excluded even though they
     * count as special in `isSpecialNonHuman`.
     */
    public static boolean isCombatCapableSpecial(VillagerEntityMCA villager) {
        if (villager == null || villager.getAgeState() != AgeState.ADULT) {
            return false;
        }

        return switch (classify(villager)) {
            case VAMPIRE,
                 HUNTER,
                 WEREWOLF,
                 DEFENSIVE -> true;

            case CURING_VAMPIRE,
                 CURING_WEREWOLF,
                 HUMAN_INFECTED,
                 HUMAN_NORMAL,
                 CHILD,
                 UNKNOWN -> false;
        };
    }

    public static boolean shouldSuppressMonsterPanic(VillagerEntityMCA villager) {
        return McaVampirismCompatConfig.suppressSpecialMcaVillagerMonsterPanic()
                && isSpecialNonHuman(villager);
    }

    /**
     * Any one of four sources marks infection: the live sanguinare effect, an active Lupus
     * Sanguinem, the werewolf service's infection check, or the capability's infected flag. The
     * last is false when there is no capability.
     */
    private static boolean isInfected(VillagerEntityMCA villager) {
        return villager.hasEffect(VampirismEffectCompat.sanguinare())
                || McaWerewolfConversionService.isLupusSanguinemActive(villager)
                || McaWerewolfStateService.isWerewolfInfected(villager)
                || ModCapabilities.get(villager).map(state -> state.isInfected()).orElse(false);
    }
}
