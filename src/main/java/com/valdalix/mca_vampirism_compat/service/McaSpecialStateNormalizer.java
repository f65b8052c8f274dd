/*
 * Repairs contradictory per-villager flags in the capability state, on the server only, so that a
 * villager ends up with at most one special role. `normalize` runs five passes in a fixed order:
 * the post-cure window, active cures, vampire/werewolf conversion, defensive mode, then hunter
 * alignment. All passes edit the same state object, so each pass sees what the earlier ones
 * changed, and their "changed" results are OR-ed together. Shared helpers strip werewolf markers,
 * vampire markers, automatic hunter flags, defensive mode and the attack target. A hunter trait
 * counts as manual when config allows keeping it and no applied flag explains it, and such a trait
 * is kept.
 */
package com.valdalix.mca_vampirism_compat.service;

import com.valdalix.mca_vampirism_compat.McaVampirismCompat;
import com.valdalix.mca_vampirism_compat.VampiricVillagerState;
import com.valdalix.mca_vampirism_compat.capability.ModCapabilities;
import com.valdalix.mca_vampirism_compat.config.McaVampirismCompatConfig;
import com.valdalix.mca_vampirism_compat.trait.McaTraitBridge;
import com.valdalix.mca_vampirism_compat.util.VampirismEffectCompat;

import net.conczin.mca.entity.VillagerEntityMCA;

public final class McaSpecialStateNormalizer {

    private McaSpecialStateNormalizer() {
    }

    /**
     * Returns false for null, on the client, or when the villager has no capability; otherwise
     * true if any pass changed something. The pass order matters: the post-cure pass clears
     * conversion flags before the conversion pass reads them, and the hunter pass runs last so it
     * sees defensive mode already cleared by earlier passes.
     */
    public static boolean normalize(VillagerEntityMCA villager) {
        if (villager == null || villager.level().isClientSide) {
            return false;
        }

        return ModCapabilities.get(villager).map(state -> {
            boolean changed = false;

            changed |= normalizePostCureWindow(villager, state);

            changed |= normalizeCuringState(villager, state);

            changed |= normalizeConvertedState(villager, state);

            changed |= normalizeDefensiveState(villager, state);

            changed |= normalizeHunterState(villager, state);

            // Both lines are written after every pass has run, so "start" and "end" both report
            // the type after the repair, not before it.
            if (changed) {
                logStart(villager, state);
                logEnd(villager, state);
            }

            return changed;
        }).orElse(false);
    }

    /**
     * Within `windowTicks` of a finished vampire or werewolf cure, removes anything that would
     * turn the villager back: the conversion flag, infection, effects and traits. `changed`
     * carries over from the vampire block into the werewolf block, so the second log line also
     * fires when only the vampire block made a change.
     */
    private static boolean normalizePostCureWindow(
            VillagerEntityMCA villager,
            VampiricVillagerState state
    ) {
        long gameTime = villager.level().getGameTime();
        int windowTicks = McaVampirismCompatConfig.postCureResyncBlockTicks();

        boolean changed = false;

        // The cure kind is matched by the enum constant's name string, so it must agree with
        // whatever string the cure service recorded on completion.
        if (state.wasCureRecentlyCompleted(gameTime, McaVampireCureService.CureType.VAMPIRE.name(), windowTicks)) {
            if (state.isConverted()) {
                state.setConverted(false);
                changed = true;
            }

            // Any one of three signs of infection is enough: the infected flag, the remembered
            // sanguinare flag, or the live effect. The pending infection and the effect are then
            // both cleared.
            if (state.isInfected()
                    || state.wasSanguinareActive()
                    || villager.hasEffect(VampirismEffectCompat.sanguinare())) {
                state.clearPendingInfection();
                villager.removeEffect(VampirismEffectCompat.sanguinare());
                changed = true;
            }

            if (McaTraitBridge.hasVampireTrait(villager)) {
                McaTraitBridge.removeVampireTrait(villager);
                changed = true;
            }

            if (changed) {
                log(villager, "skippedDuePostCureWindow");
            }
        }

        if (state.wasCureRecentlyCompleted(gameTime, McaVampireCureService.CureType.WEREWOLF.name(), windowTicks)) {
            if (state.isWerewolfConverted()) {
                state.setWerewolfConverted(false);
                changed = true;
            }

            if (state.isWerewolfInfected()) {
                state.clearWerewolfInfection();
                changed = true;
            }

            if (state.isWerewolfTraitApplied()) {
                state.setWerewolfTraitApplied(false);
                changed = true;
            }

            if (McaTraitBridge.hasWerewolfTrait(villager)) {
                McaTraitBridge.removeWerewolfTrait(villager);
                changed = true;
            }

            if (McaWerewolfConversionService.removeLupusSanguinem(villager)) {
                changed = true;
            }

            if (changed) {
                log(villager, "skippedDuePostCureWindow");
            }
        }

        return changed;
    }

    /**
     * When both cures are flagged, the werewolf cure is cancelled, so a vampire cure takes
     * precedence. An active cure then drops the target, defensive mode, the other kind's markers
     * and any automatic hunter state.
     */
    private static boolean normalizeCuringState(VillagerEntityMCA villager, VampiricVillagerState state) {
        boolean changed = false;

        if (state.isCuringVampire() && state.isCuringWerewolf()) {
            state.cancelWerewolfCure();
            changed = true;
            log(villager, "clearedWerewolfCureOnDualCureConflict");
        }

        if (state.isCuringVampire()) {
            changed |= clearTarget(villager);

            changed |= clearInvalidDefensiveMode(villager, state);

            changed |= clearWerewolfMarkers(villager, state, "clearedWerewolfOnVampireCureConflict");

            changed |= clearAutomaticHunter(villager, state, "curingVampire");
        }

        if (state.isCuringWerewolf()) {
            changed |= clearTarget(villager);

            changed |= clearInvalidDefensiveMode(villager, state);

            changed |= clearVampireMarkers(villager, state, "clearedVampireOnWerewolfCureConflict");

            changed |= clearAutomaticHunter(villager, state, "curingWerewolf");
        }

        return changed;
    }

    /**
     * Vampire wins over werewolf: if both are converted, werewolf markers are cleared, and the
     * early return after the vampire branch keeps the werewolf branch from running. This branch
     * uses `clearInfection`, while the other passes use `clearPendingInfection`.
     */
    private static boolean normalizeConvertedState(VillagerEntityMCA villager, VampiricVillagerState state) {
        boolean changed = false;

        boolean vampireConverted = state.isConverted();
        boolean werewolfConverted = state.isWerewolfConverted();

        if (vampireConverted && werewolfConverted) {
            log(villager, "vampire/werewolf conflict detected");

            changed |= clearWerewolfMarkers(villager, state, "clearedWerewolfOnVampireConflict");
            werewolfConverted = false;
        }

        if (vampireConverted) {
            changed |= clearWerewolfMarkers(villager, state, "clearedWerewolfOnVampireConflict");

            changed |= clearAutomaticHunter(villager, state, "vampireConverted");

            changed |= clearInvalidDefensiveMode(villager, state);

            // `clearAutomaticHunter` leaves alignment alone when a manual trait exists. Here
            // alignment is dropped but the trait stays. For example, a converted vampire with a
            // manual hunter trait and the aligned flag set comes out of `clearAutomaticHunter`
            // unchanged, and then loses only the aligned flag at this point.
            if (state.isHunterAligned() && hasManualHunterTrait(villager, state)) {
                state.setHunterAligned(false, Long.MIN_VALUE);
                changed = true;

                log(villager, "preservedManualHunterTrait");
            }

            if (state.isInfected()
                    || state.wasSanguinareActive()
                    || villager.hasEffect(VampirismEffectCompat.sanguinare())) {
                state.clearInfection();
                villager.removeEffect(VampirismEffectCompat.sanguinare());
                changed = true;
            }

            return changed;
        }

        if (werewolfConverted) {
            changed |= clearVampireMarkers(villager, state, "clearedVampireOnWerewolfConflict");

            changed |= clearAutomaticHunter(villager, state, "werewolfConverted");

            changed |= clearInvalidDefensiveMode(villager, state);

            if (state.isHunterAligned() && hasManualHunterTrait(villager, state)) {
                state.setHunterAligned(false, Long.MIN_VALUE);
                changed = true;

                log(villager, "preservedManualHunterTrait");
            }
        }

        return changed;
    }

    /**
     * Acts only while defensive mode is set. Each of three checks is independent: the mode is
     * cleared when it is no longer valid, automatic hunter state is cleared when config stops
     * defensive mode from granting the trait, and the saved weapon is restored when the pitchfork
     * is disabled and the defense was temporary.
     */
    private static boolean normalizeDefensiveState(VillagerEntityMCA villager, VampiricVillagerState state) {
        boolean changed = false;

        if (!state.isDefensiveMode()) {
            return false;
        }

        if (!isValidDefensiveMode(villager, state)) {
            changed |= clearInvalidDefensiveMode(villager, state);
        }

        if (!McaVampirismCompatConfig.defensiveModeGrantsHunterTrait() && state.isHunterTraitApplied()) {
            changed |= clearAutomaticHunter(villager, state, "defensiveTraitDisabled");
        }

        // The pitchfork is given only while the config option is on. With it off, a villager whose
        // weapon was swapped for a temporary defense gets its original main-hand item back.
        if (!McaVampirismCompatConfig.defensiveModeUsesPitchfork()
                && state.isOriginalMainHandItemSaved()
                && McaDefensiveVillagerService.isTemporaryDefenseOnly(villager, state)) {
            McaDefensiveVillagerService.restoreDefenseWeapon(villager);
            changed = true;

            log(villager, "restoredDefenseOnlyWeapon");
        }

        return changed;
    }

    /**
     * Hunter state is kept if any one of three reasons holds: a village hunter that village
     * control still confirms, a valid defensive villager whose mode grants the trait, or a manual
     * trait. Otherwise the automatic hunter state is cleared with the reason
     * "outsideHunterVillage".
     */
    private static boolean normalizeHunterState(VillagerEntityMCA villager, VampiricVillagerState state) {
        boolean validVillageHunter = state.isHunterVillageApplied()
                && McaVillageFactionControlService.shouldVillagerBeHunterByVillageControl(villager);

        boolean validDefensiveHunter = state.isDefensiveMode()
                && isValidDefensiveMode(villager, state)
                && McaVampirismCompatConfig.defensiveModeGrantsHunterTrait();

        boolean manualHunterTrait = hasManualHunterTrait(villager, state);

        // A manual trait is logged as preserved only when village control does not already justify
        // it.
        if (manualHunterTrait && !validVillageHunter) {
            log(villager, "preservedManualHunterTrait");
        }

        if (validVillageHunter || validDefensiveHunter || manualHunterTrait) {
            return false;
        }

        return clearAutomaticHunter(villager, state, "outsideHunterVillage");
    }

    /**
     * Clears werewolf state flags, the werewolf trait and Lupus Sanguinem, and reports whether
     * anything was removed. `preserveVampireCureProgress` is read before the clearing and only
     * affects the debug lines. It does not stop any clearing. `hasAnyCureIngredientProgress` is
     * called with false here and with true in `clearVampireMarkers`.
     */
    private static boolean clearWerewolfMarkers(
            VillagerEntityMCA villager,
            VampiricVillagerState state,
            String fix
    ) {
        boolean changed = false;

        boolean preserveVampireCureProgress = state.isCuringVampire()
                || state.hasAnyCureIngredientProgress(villager.level().getGameTime(), false);

        if (state.isWerewolfConverted()
                || state.isWerewolfInfected()
                || state.isWerewolfAppearanceApplied()
                || state.isWerewolfPartialForm()
                || state.isWerewolfTraitApplied()) {
            state.clearWerewolfState();
            changed = true;
        }

        if (McaTraitBridge.hasWerewolfTrait(villager)) {
            McaTraitBridge.removeWerewolfTrait(villager);
            changed = true;
        }

        if (McaWerewolfConversionService.removeLupusSanguinem(villager)) {
            changed = true;
        }

        if (changed) {
            log(villager, fix);

            if (preserveVampireCureProgress) {
                McaVampirismCompat.debugLog(
                        "[CURE] normalizer preserved cure progress type=VAMPIRE villager={}",
                        villager.getUUID()
                );

                McaVampirismCompat.debugLog(
                        "[STATE] normalized conflict removedWerewolf preserveCureProgress type=VAMPIRE villager={}",
                        villager.getUUID()
                );
            }
        }

        return changed;
    }

    /**
     * Each vampire marker is checked and cleared on its own: the conversion flag, the pending
     * infection, the appearance flag, the trait and the sanguinare effect. The result is true if
     * any one of them was present.
     */
    private static boolean clearVampireMarkers(
            VillagerEntityMCA villager,
            VampiricVillagerState state,
            String fix
    ) {
        boolean changed = false;

        boolean preserveWerewolfCureProgress = state.isCuringWerewolf()
                || state.hasAnyCureIngredientProgress(villager.level().getGameTime(), true);

        if (state.isConverted()) {
            state.setConverted(false);
            changed = true;
        }

        if (state.isInfected() || state.wasSanguinareActive()) {
            state.clearPendingInfection();
            changed = true;
        }

        if (state.isVampireAppearanceApplied()) {
            state.setVampireAppearanceApplied(false);
            changed = true;
        }

        if (McaTraitBridge.hasVampireTrait(villager)) {
            McaTraitBridge.removeVampireTrait(villager);
            changed = true;
        }

        if (villager.hasEffect(VampirismEffectCompat.sanguinare())) {
            villager.removeEffect(VampirismEffectCompat.sanguinare());
            changed = true;
        }

        if (changed) {
            log(villager, fix);

            if (preserveWerewolfCureProgress) {
                McaVampirismCompat.debugLog(
                        "[CURE] normalizer preserved cure progress type=WEREWOLF villager={}",
                        villager.getUUID()
                );
            }
        }

        return changed;
    }

    /**
     * Treats the villager as an automatic hunter if any hunter flag is set, an original weapon is
     * saved, or a hunter trait exists that is not manual. The last term groups as `hunterTrait &&
     * !manualHunterTrait`, because `&&` binds tighter than `||`. A manual trait keeps the trait,
     * the aligned flag and the target. The fixed log label says "OutsideHunterVillage" for every
     * caller, and only the debug line records the real `reason`.
     */
    private static boolean clearAutomaticHunter(
            VillagerEntityMCA villager,
            VampiricVillagerState state,
            String reason
    ) {
        boolean changed = false;

        boolean hunterTrait = McaTraitBridge.hasHunterTrait(villager);
        boolean manualHunterTrait = hasManualHunterTrait(villager, state);

        boolean automaticHunter = state.isHunterAligned()
                || state.isHunterVillageApplied()
                || state.isHunterTraitApplied()
                || state.isOriginalMainHandItemSaved()
                || hunterTrait && !manualHunterTrait;

        if (!automaticHunter) {
            // With no automatic hunter state, the method returns false; a manual trait on a
            // converted villager is only logged.
            if (manualHunterTrait && (state.isConverted() || state.isWerewolfConverted())) {
                log(villager, "preservedManualHunterTrait");
            }

            return false;
        }

        if (hunterTrait && !manualHunterTrait) {
            McaTraitBridge.removeHunterTrait(villager);
            changed = true;
        }

        if (state.isHunterVillageApplied()) {
            state.setHunterVillageApplied(false);
            changed = true;
        }

        if (state.isHunterTraitApplied()) {
            state.setHunterTraitApplied(false);
            changed = true;
        }

        if (state.isHunterAligned() && !manualHunterTrait) {
            state.setHunterAligned(false, Long.MIN_VALUE);
            changed = true;
        }

        if (state.isOriginalMainHandItemSaved()) {
            McaDefensiveVillagerService.restoreDefenseWeapon(villager);
            changed = true;
        }

        if (villager.getTarget() != null && !manualHunterTrait) {
            villager.setTarget(null);
            changed = true;
        }

        if (manualHunterTrait) {
            log(villager, "preservedManualHunterTrait");
        }

        if (changed) {
            log(villager, "clearedAutoHunterOutsideHunterVillage");

            McaVampirismCompat.debugLog(
                    "[STATE-NORMALIZER] clearedAutoHunterOutsideHunterVillage uuid={} reason={}",
                    villager.getUUID(),
                    reason
            );
        }

        return changed;
    }

    /**
     * Runs only if defensive mode or a saved weapon is present; when neither is set, even the
     * target is left alone. Otherwise it clears the mode, restores the weapon and drops the
     * target.
     */
    private static boolean clearInvalidDefensiveMode(VillagerEntityMCA villager, VampiricVillagerState state) {
        boolean changed = false;

        boolean hadInvalidDefense = state.isDefensiveMode()
                || state.isOriginalMainHandItemSaved();

        if (!hadInvalidDefense) {
            return false;
        }

        if (state.isDefensiveMode()) {
            state.clearDefensiveMode();
            changed = true;
        }

        if (state.isOriginalMainHandItemSaved()) {
            McaDefensiveVillagerService.restoreDefenseWeapon(villager);
            changed = true;
        }

        changed |= clearTarget(villager);

        if (changed) {
            log(villager, "clearedInvalidDefensiveMode");
        }

        return changed;
    }

    /**
     * Returns true only when a target existed and was removed, so callers can OR the result into
     * `changed`.
     */
    private static boolean clearTarget(VillagerEntityMCA villager) {
        if (villager.getTarget() == null) {
            return false;
        }

        villager.setTarget(null);
        return true;
    }

    /**
     * A hunter trait counts as manual only when config keeps manual traits, the trait is present,
     * and neither the trait-applied flag nor the village-applied flag accounts for it.
     */
    private static boolean hasManualHunterTrait(VillagerEntityMCA villager, VampiricVillagerState state) {
        return McaVampirismCompatConfig.hunterVillagerKeepManualHunterTrait()
                && McaTraitBridge.hasHunterTrait(villager)
                && !state.isHunterTraitApplied()
                && !state.isHunterVillageApplied();
    }

    /**
     * Valid means three things hold: the flag is set, the villager can currently enter defensive
     * mode, and either defensive mode is allowed in any village or village control makes this
     * villager a hunter.
     */
    private static boolean isValidDefensiveMode(VillagerEntityMCA villager, VampiricVillagerState state) {
        if (!state.isDefensiveMode()) {
            return false;
        }

        if (!McaDefensiveVillagerService.canEnterDefensiveMode(villager)) {
            return false;
        }

        return !McaVampirismCompatConfig.defensiveModeOnlyInHunterVillages()
                || McaVillageFactionControlService.shouldVillagerBeHunterByVillageControl(villager);
    }

    private static void logStart(VillagerEntityMCA villager, VampiricVillagerState state) {
        McaVampirismCompat.debugLog(
                "[STATE-NORMALIZER] start uuid={} type={}",
                villager.getUUID(),
                rawType(villager, state)
        );
    }

    /**
     * `rawType` comes first in the argument list to match the "faction={}" placeholder, which
     * precedes "uuid={}".
     */
    private static void logEnd(VillagerEntityMCA villager, VampiricVillagerState state) {
        McaVampirismCompat.debugLog(
                "[STATE-NORMALIZER] end faction={} uuid={} changed=true",
                rawType(villager, state),
                villager.getUUID()
        );
    }

    private static void log(VillagerEntityMCA villager, String fix) {
        McaVampirismCompat.debugLog("[STATE-NORMALIZER] {} uuid={}", fix, villager.getUUID());
    }

    /**
     * Labels come from raw flags and traits, and the first match wins: curing vampire, curing
     * werewolf, vampire, werewolf, hunter, defensive, infected, then human. A villager with both
     * vampire and hunter markers is logged as "VAMPIRE".
     */
    private static String rawType(VillagerEntityMCA villager, VampiricVillagerState state) {
        if (state.isCuringVampire()) {
            return "CURING_VAMPIRE";
        }

        if (state.isCuringWerewolf()) {
            return "CURING_WEREWOLF";
        }

        if (state.isConverted()
                || state.isVampireAppearanceApplied()
                || McaTraitBridge.hasVampireTrait(villager)) {
            return "VAMPIRE";
        }

        if (state.isWerewolfConverted()
                || state.isWerewolfAppearanceApplied()
                || state.isWerewolfPartialForm()
                || McaTraitBridge.hasWerewolfTrait(villager)) {
            return "WEREWOLF";
        }

        if (McaTraitBridge.hasHunterTrait(villager)
                || state.isHunterAligned()
                || state.isHunterVillageApplied()
                || state.isHunterTraitApplied()) {
            return "HUNTER";
        }

        if (state.isDefensiveMode()) {
            return "DEFENSIVE";
        }

        if (state.isInfected() || state.wasSanguinareActive() || state.isWerewolfInfected()) {
            return "INFECTED";
        }

        return "HUMAN";
    }
}
