/*
 * Decides whether a newborn MCA villager inherits vampire, werewolf or no faction from its
 * parents, and applies that choice to the child's capability state. Parents are counted per
 * faction, and each count selects a configured chance. Two independent rolls are compared against
 * those chances, with a coin flip settling the case where both succeed. Applying marks inheritance
 * processed only once the child's state confirms the faction took hold, so a deferred application
 * can be retried. The processed flag also blocks any second decision.
 */
package com.valdalix.mca_vampirism_compat.inheritance;

import com.valdalix.mca_vampirism_compat.McaVampirismCompat;
import com.valdalix.mca_vampirism_compat.VampiricVillagerState;
import com.valdalix.mca_vampirism_compat.capability.ModCapabilities;
import com.valdalix.mca_vampirism_compat.config.McaVampirismCompatConfig;
import com.valdalix.mca_vampirism_compat.service.McaWerewolfStateService;
import com.valdalix.mca_vampirism_compat.trait.McaTraitBridge;
import com.valdalix.mca_vampirism_compat.util.McaVillagerUtil;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;

public final class McaVampireInheritanceHandler {

    private McaVampireInheritanceHandler() {
    }

    public static void applyInheritance(AgeableMob ageable, Entity parentOne, Entity parentTwo) {
        // Both the type check and the utility check must pass before anything is rolled.
        if (!(ageable instanceof VillagerEntityMCA) || !McaVillagerUtil.isMcaVillager(ageable)) {
            return;
        }

        ModCapabilities.get(ageable).ifPresent(state -> {
            // Checked here as well as in applyDecision so that an already processed child draws no
            // new random values.
            if (state.isFactionInheritanceProcessed()) {
                return;
            }

            InheritedFaction decision = decide(parentOne, parentTwo, ageable.getRandom());
            applyDecision((VillagerEntityMCA) ageable, decision);
        });
    }

    /**
     * A null child or decision does nothing, and the whole step runs only when the child has the
     * capability.
     */
    public static void applyDecision(VillagerEntityMCA child, InheritedFaction decision) {
        if (child == null || decision == null) {
            return;
        }
        ModCapabilities.get(child).ifPresent(state -> {
            if (state.isFactionInheritanceProcessed()) {
                return;
            }

            // Each branch yields whether the child's state now reflects the decision, and HUMAN
            // always counts as applied once both traits are removed.
            boolean applied = switch (decision) {
                case HUMAN -> {
                    McaTraitBridge.removeVampireTrait(child);
                    McaTraitBridge.removeWerewolfTrait(child);
                    yield true;
                }
                case VAMPIRE -> {
                    state.markInheritedVampire();
                    McaTraitBridge.ensureVampireState(child);
                    // Success depends on ensureVampireState having converted the child; if it has
                    // not, the processed flag stays unset and a later call can try again.
                    yield state.isConverted();
                }
                case WEREWOLF -> {
                    state.markInheritedWerewolf(child.level().getGameTime());
                    McaWerewolfStateService.ensureWerewolfState(child);
                    // Werewolf counts as applied only when conversion, appearance and partial form
                    // are all set.
                    yield state.isWerewolfConverted()
                            && state.isWerewolfAppearanceApplied()
                            && state.isWerewolfPartialForm();
                }
            };
            // A deferred decision leaves the processed flag clear, so the next call with a
            // decision repeats these steps.
            if (!applied) {
                McaVampirismCompat.debugLog(
                        "[INHERITANCE] application deferred child={} decision={} vampire={} werewolf={}",
                        child.getUUID(), decision, state.isConverted(), state.isWerewolfConverted());
                return;
            }
            state.markFactionInheritanceProcessed();
            McaVampirismCompat.debugLog(
                    "[INHERITANCE] applied child={} decision={} vampire={} werewolf={}",
                    child.getUUID(), decision, state.isConverted(), state.isWerewolfConverted());
        });
    }

    /**
     * Draws the vampire roll, then the werewolf roll, then the tie-break from the given source.
     */
    public static InheritedFaction decide(Entity parentOne, Entity parentTwo, RandomSource random) {
        int vampireParents = countVampireParents(parentOne, parentTwo);
        int werewolfParents = countWerewolfParents(parentOne, parentTwo);
        return decide(vampireParents, werewolfParents, random.nextDouble(), random.nextDouble(), random.nextBoolean());
    }

    /**
     * Chooses trait-based or plain vampire chances from config, while the werewolf chances have a
     * single setting each.
     */
    static InheritedFaction decide(int vampireParents, int werewolfParents,
            double vampireRoll, double werewolfRoll, boolean vampireWinsTie) {
        return decide(vampireParents, werewolfParents, vampireRoll, werewolfRoll, vampireWinsTie,
                McaVampirismCompatConfig.vampireTraitControlsInheritance()
                        ? McaVampirismCompatConfig.oneVampireParentTraitInheritanceChance()
                        : McaVampirismCompatConfig.oneVampireParentInheritanceChance(),
                McaVampirismCompatConfig.vampireTraitControlsInheritance()
                        ? McaVampirismCompatConfig.twoVampireParentsTraitInheritanceChance()
                        : McaVampirismCompatConfig.twoVampireParentsInheritanceChance(),
                McaVampirismCompatConfig.oneWerewolfParentInheritanceChance(),
                McaVampirismCompatConfig.twoWerewolfParentsInheritanceChance());
    }

    static InheritedFaction decide(int vampireParents, int werewolfParents,
            double vampireRoll, double werewolfRoll, boolean vampireWinsTie,
            double oneVampireChance, double twoVampireChance,
            double oneWerewolfChance, double twoWerewolfChance) {
        // Two or more parents use the two-parent chance and one parent uses the one-parent chance.
        // Zero parents give 0, so a roll in [0, 1) never succeeds.
        double vampireChance = vampireParents >= 2 ? twoVampireChance
                : vampireParents == 1 ? oneVampireChance : 0.0D;
        double werewolfChance = werewolfParents >= 2 ? twoWerewolfChance
                : werewolfParents == 1 ? oneWerewolfChance : 0.0D;

        // Example: one vampire parent with chance 0.25 and roll 0.1 succeeds. With no werewolf
        // parent, a werewolf roll in [0, 1) fails, so the result is VAMPIRE. When both succeed,
        // vampireWinsTie picks the winner.
        boolean vampireSuccess = vampireRoll < vampireChance;
        boolean werewolfSuccess = werewolfRoll < werewolfChance;
        if (vampireSuccess && werewolfSuccess) {
            return vampireWinsTie ? InheritedFaction.VAMPIRE : InheritedFaction.WEREWOLF;
        }
        if (vampireSuccess) {
            return InheritedFaction.VAMPIRE;
        }
        if (werewolfSuccess) {
            return InheritedFaction.WEREWOLF;
        }
        return InheritedFaction.HUMAN;
    }

    /**
     * The result is 0, 1 or 2, adding one for each parent that qualifies.
     */
    public static int countVampireParents(Entity parentOne, Entity parentTwo) {
        int count = 0;
        if (isInheritanceVampire(parentOne)) {
            count++;
        }
        if (isInheritanceVampire(parentTwo)) {
            count++;
        }
        return count;
    }

    public static int countWerewolfParents(Entity parentOne, Entity parentTwo) {
        int count = 0;
        if (isInheritanceWerewolf(parentOne)) {
            count++;
        }
        if (isInheritanceWerewolf(parentTwo)) {
            count++;
        }
        return count;
    }

    /**
     * Reports only the vampire chance, so werewolf chances are not included.
     */
    public static double getInheritanceChance(Entity parentOne, Entity parentTwo) {
        return vampireChance(countVampireParents(parentOne, parentTwo));
    }

    private static double vampireChance(int parentCount) {
        if (parentCount >= 2) {
            return McaVampirismCompatConfig.vampireTraitControlsInheritance()
                    ? McaVampirismCompatConfig.twoVampireParentsTraitInheritanceChance()
                    : McaVampirismCompatConfig.twoVampireParentsInheritanceChance();
        }
        if (parentCount == 1) {
            return McaVampirismCompatConfig.vampireTraitControlsInheritance()
                    ? McaVampirismCompatConfig.oneVampireParentTraitInheritanceChance()
                    : McaVampirismCompatConfig.oneVampireParentInheritanceChance();
        }
        return 0.0D;
    }

    private static double werewolfChance(int parentCount) {
        if (parentCount >= 2) {
            return McaVampirismCompatConfig.twoWerewolfParentsInheritanceChance();
        }
        return parentCount == 1 ? McaVampirismCompatConfig.oneWerewolfParentInheritanceChance() : 0.0D;
    }

    private static boolean isInheritanceVampire(Entity parent) {
        // With trait control on, a trait or the capability counts. Otherwise only the capability's
        // converted flag counts, so a null parent or one without the capability is not a vampire.
        if (McaVampirismCompatConfig.vampireTraitControlsInheritance()) {
            return McaTraitBridge.isVampireByTraitOrCapability(parent);
        }
        return parent != null && ModCapabilities.get(parent)
                .map(VampiricVillagerState::isConverted)
                .orElse(false);
    }

    private static boolean isInheritanceWerewolf(Entity parent) {
        return McaWerewolfStateService.isWerewolf(parent);
    }

    public enum InheritedFaction {
        HUMAN,
        VAMPIRE,
        WEREWOLF
    }
}
