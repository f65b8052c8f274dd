/*
 * Keeps a villager's werewolf markers consistent with one another: capability flags, the MCA
 * werewolf trait, the werewolf appearance and the Lupus Sanguinem effect. isWerewolf reads those
 * markers and lets a recent werewolf cure override them. normalizeWerewolfState settles conflicts:
 * vampirism or a running vampire cure removes werewolf state, a post-cure window strips leftovers,
 * and a converted flag restores trait and appearance. ensureWerewolfState runs that normalization
 * first and then pushes the capability outward. markConverted records a conversion and then runs
 * both. Every public method except clearWerewolfState returns early, or returns false, when the
 * werewolves mod is not loaded.
 */
package com.valdalix.mca_vampirism_compat.service;

import com.valdalix.mca_vampirism_compat.McaVampirismCompat;
import com.valdalix.mca_vampirism_compat.advancement.McaAdvancementService;
import com.valdalix.mca_vampirism_compat.advancement.McaCompatAdvancements;
import com.valdalix.mca_vampirism_compat.attribute.McaSpecialVillagerAttributeService;
import com.valdalix.mca_vampirism_compat.capability.ModCapabilities;
import com.valdalix.mca_vampirism_compat.config.McaVampirismCompatConfig;
import com.valdalix.mca_vampirism_compat.trait.McaTraitBridge;
import com.valdalix.mca_vampirism_compat.util.VampirismEffectCompat;
import com.valdalix.mca_vampirism_compat.visual.McaWerewolfVisualData;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

public final class McaWerewolfStateService {
    private McaWerewolfStateService() {
    }

    /**
     * Any one marker counts: the converted flag, applied appearance, partial form or the trait.
     * The exception is a villager that is not converted but finished a WEREWOLF cure within
     * postCureResyncBlockTicks, which reads as false even while the trait lingers. Without a
     * capability the trait alone decides, and entities that are not MCA villagers are never
     * werewolves.
     */
    public static boolean isWerewolf(Entity entity) {
        if (!McaWerewolvesCompat.isAvailable()) {
            return false;
        }

        if (entity instanceof VillagerEntityMCA villager) {
            // Read before the capability lookup so it can serve as the orElse fallback when the
            // villager has no capability.
            boolean trait = McaTraitBridge.hasWerewolfTrait(villager);
            return ModCapabilities.get(villager).map(state -> {
                if (!state.isWerewolfConverted() && state.wasCureRecentlyCompleted(
                        villager.level().getGameTime(),
                        McaVampireCureService.CureType.WEREWOLF.name(),
                        McaVampirismCompatConfig.postCureResyncBlockTicks())) {
                    return false;
                }
                return state.isWerewolfConverted()
                        || state.isWerewolfAppearanceApplied()
                        || state.isWerewolfPartialForm()
                        || trait;
            }).orElse(trait);
        }

        return false;
    }

    /**
     * False for a null villager or a missing capability; it checks only the infection flag, so a
     * fully converted werewolf whose infection was cleared returns false.
     */
    public static boolean isWerewolfInfected(VillagerEntityMCA villager) {
        return McaWerewolvesCompat.isAvailable()
                && villager != null
                && ModCapabilities.get(villager).map(state -> state.isWerewolfInfected()).orElse(false);
    }

    /**
     * While either cure runs, only movement speed is refreshed. With no marker, only visuals are
     * synced. Inside the post-cure window, every werewolf trace is stripped. Otherwise the
     * capability is promoted to converted where allowed, and a converted villager gets the trait,
     * appearance and combat goals reapplied.
     */
    public static void ensureWerewolfState(VillagerEntityMCA villager) {
        if (!McaWerewolvesCompat.isAvailable()) {
            return;
        }

        // Runs first, so the snapshots below see the state as normalization left it, for example
        // with an orphan trait already removed.
        normalizeWerewolfState(villager);
        ModCapabilities.get(villager).ifPresent(state -> {
            if (state.isCuringVampire() || state.isCuringWerewolf()) {
                McaSpecialVillagerAttributeService.applyMovementSpeedForState(villager);
                McaVampirismCompat.debugLog("[CURE] resync blocked type=WEREWOLF villager={} reason=CURING", villager.getUUID());
                return;
            }

            // These before-values are compared after the sync so that the debug line is written
            // only when something actually changed.
            boolean traitBefore = McaTraitBridge.hasWerewolfTrait(villager);
            boolean convertedBefore = state.isWerewolfConverted();
            boolean appearanceBefore = state.isWerewolfAppearanceApplied();
            boolean marker = convertedBefore
                    || appearanceBefore
                    || state.isWerewolfPartialForm()
                    || traitBefore;
            if (!marker) {
                McaWerewolfVisualData.sync(villager);
                return;
            }
            // A recent werewolf cure wins over any leftover markers
            if (!convertedBefore && state.wasCureRecentlyCompleted(
                    villager.level().getGameTime(),
                    McaVampireCureService.CureType.WEREWOLF.name(),
                    McaVampirismCompatConfig.postCureResyncBlockTicks())) {
                McaTraitBridge.removeWerewolfTrait(villager);
                state.clearWerewolfInfection();
                state.setWerewolfAppearanceApplied(false);
                state.setWerewolfPartialForm(false);
                McaWerewolfAppearanceService.removeWerewolfAppearance(villager);
                McaWerewolfConversionService.removeLupusSanguinem(villager);
                McaSpecialVillagerAttributeService.applyMovementSpeedForState(villager);
                McaVampirismCompat.debugLog("[CURE] resync blocked type=WEREWOLF villager={} reason=POST_CURE_GRACE",
                        villager.getUUID());
                return;
            }

            // Example: the appearance flag is set but the villager is not converted, so conversion
            // is finished. A trait alone promotes the villager only when traitCanRestoreCapability
            // is enabled.
            boolean canRestoreFromTrait = traitBefore && McaVampirismCompatConfig.traitCanRestoreCapability();
            if (!state.isWerewolfConverted() && (state.isWerewolfAppearanceApplied() || canRestoreFromTrait)) {
                state.finishWerewolfConversion(villager.level().getGameTime());
            }

            // A converted villager gets every werewolf flag forced true and its infection cleared,
            // so infection and conversion never stay set together.
            if (state.isWerewolfConverted()) {
                state.clearWerewolfInfection();
                state.setWerewolfAppearanceApplied(true);
                state.setWerewolfTraitApplied(true);
                state.setWerewolfPartialForm(true);
                McaTraitBridge.addWerewolfTrait(villager);
                McaWerewolfAppearanceService.applyWerewolfAppearance(villager);
                McaSpecialVillagerCombatService.registerGoalsIfNeeded(villager);
            } else {
                McaWerewolfVisualData.sync(villager);
            }

            // Re-read because addWerewolfTrait above may have changed the answer.
            boolean traitAfter = McaTraitBridge.hasWerewolfTrait(villager);
            if (convertedBefore != state.isWerewolfConverted()
                    || traitBefore != traitAfter
                    || appearanceBefore != state.isWerewolfAppearanceApplied()) {
                McaVampirismCompat.debugLog(
                        "[STATE] werewolf state synchronized villager={} converted={} trait={} appearance={}",
                        villager.getUUID(),
                        state.isWerewolfConverted(),
                        traitAfter,
                        state.isWerewolfAppearanceApplied());
            }
        });
    }

    /**
     * Server-side only; the ServerLevel cast below depends on the isClientSide check. The
     * advancement is awarded only when a source player UUID was recorded. Sanguinare is removed,
     * the pending vampire infection cleared and any vampire cure cancelled, so vampire and
     * werewolf progress do not coexist. Normalization and sync run afterwards even when the
     * villager has no capability.
     */
    public static void markConverted(VillagerEntityMCA villager) {
        if (!McaWerewolvesCompat.isAvailable() || villager == null || villager.level().isClientSide) {
            return;
        }
        ModCapabilities.get(villager).ifPresent(state -> {
            state.getWerewolfSourceUuid().ifPresent(playerId -> McaAdvancementService.awardOrQueue(
                    ((ServerLevel) villager.level()).getServer(),
                    playerId,
                    McaCompatAdvancements.WEREWOLF_CONVERSION));
            villager.removeEffect(VampirismEffectCompat.sanguinare());
            state.finishWerewolfConversion(villager.level().getGameTime());
            state.clearPendingInfection();
            state.cancelVampireCure();
            McaVampirismCompat.debugLog(
                    "[WEREWOLF-CONVERSION] conversion completed villager={} entityType={}",
                    villager.getUUID(),
                    villager.getType());
        });
        McaSpecialStateNormalizer.normalize(villager);
        ensureWerewolfState(villager);
    }

    /**
     * Unlike the other mutators, this does not check whether the werewolves mod is loaded. The
     * trait and appearance are removed and speed is reapplied even without a capability; reason
     * only appears in the debug log.
     */
    public static void clearWerewolfState(VillagerEntityMCA villager, String reason) {
        if (villager == null || villager.level().isClientSide) {
            return;
        }
        ModCapabilities.get(villager).ifPresent(state -> {
            // The cure is cancelled before the flags are cleared, so no werewolf cure stays active
            // on a villager that no longer has anything to cure.
            state.cancelWerewolfCure();
            state.clearWerewolfState();
        });
        McaTraitBridge.removeWerewolfTrait(villager);
        McaWerewolfAppearanceService.removeWerewolfAppearance(villager);
        McaSpecialVillagerAttributeService.applyMovementSpeedForState(villager);
        McaVampirismCompat.debugLog("[STATE] cleared werewolf state villager={} reason={}", villager.getUUID(), reason);
    }

    /**
     * The order of checks matters. A vampire conflict is handled first and returns. Then come
     * post-cure cleanup, cancelling a cure that has nothing to cure, enforcing the converted state
     * (which returns), and finally a trait with no matching capability.
     */
    public static void normalizeWerewolfState(VillagerEntityMCA villager) {
        if (!McaWerewolvesCompat.isAvailable() || villager == null || villager.level().isClientSide) {
            return;
        }

        ModCapabilities.get(villager).ifPresent(state -> {
            boolean werewolfTrait = McaTraitBridge.hasWerewolfTrait(villager);
            long gameTime = villager.level().getGameTime();

            // Vampirism or an ongoing vampire cure takes precedence over werewolf state
            if (McaVampireStateService.isVampire(villager) || state.isCuringVampire()) {
                // This value only decides whether the extra debug line below is written; the
                // vampire cure itself is left untouched.
                boolean preserveVampireCureProgress = state.isCuringVampire()
                        || state.hasAnyCureIngredientProgress(gameTime, false);
                state.cancelWerewolfCure();
                state.clearWerewolfState();
                McaTraitBridge.removeWerewolfTrait(villager);
                // isVampire is evaluated again after the werewolf trait was removed, only to pick
                // the log label.
                logNormalize(villager, McaVampireStateService.isVampire(villager)
                        ? "WEREWOLF_VAMPIRE_CONFLICT_REMOVED_WEREWOLF"
                        : "WEREWOLF_CURE_CONFLICT_REMOVED_WEREWOLF");
                if (preserveVampireCureProgress) {
                    McaVampirismCompat.debugLog(
                            "[STATE] normalized conflict removedWerewolf preserveCureProgress type=VAMPIRE villager={}",
                            villager.getUUID());
                }
                return;
            }

            // Post-cure window: strips infection, Lupus Sanguinem, appearance and trait, but does
            // not return, so the later checks still run on the cleaned state.
            if (!state.isWerewolfConverted() && state.wasCureRecentlyCompleted(
                    gameTime,
                    McaVampireCureService.CureType.WEREWOLF.name(),
                    McaVampirismCompatConfig.postCureResyncBlockTicks())) {
                boolean changed = false;
                if (state.isWerewolfInfected() || McaWerewolfConversionService.isLupusSanguinemActive(villager)) {
                    state.clearWerewolfInfection();
                    McaWerewolfConversionService.removeLupusSanguinem(villager);
                    changed = true;
                }
                if (state.isWerewolfAppearanceApplied() || state.isWerewolfPartialForm()) {
                    state.setWerewolfAppearanceApplied(false);
                    state.setWerewolfPartialForm(false);
                    McaWerewolfAppearanceService.removeWerewolfAppearance(villager);
                    changed = true;
                }
                if (werewolfTrait) {
                    McaTraitBridge.removeWerewolfTrait(villager);
                    state.setWerewolfTraitApplied(false);
                    // The local copy is kept in step, so the orphan-cure check below cancels a
                    // leftover werewolf cure and the trait branch at the end is skipped.
                    werewolfTrait = false;
                    changed = true;
                }
                if (changed) {
                    McaWerewolfVisualData.sync(villager);
                    McaSpecialVillagerAttributeService.applyMovementSpeedForState(villager);
                    logNormalize(villager, "BLOCKED_WEREWOLF_RESYNC_POST_CURE");
                }
            }

            // A werewolf cure with no converted flag and no trait has nothing to act on, so it is
            // dropped.
            if (state.isCuringWerewolf() && !state.isWerewolfConverted() && !werewolfTrait) {
                state.cancelWerewolfCure();
                logNormalize(villager, "CLEARED_WEREWOLF_CURE_WITHOUT_WEREWOLF");
            }

            // Conversion takes precedence over vampire infection, a vampire cure and hunter
            // village or defensive state. The trait is restored only when enableMcaWerewolfTrait
            // is on, but the appearance flags and appearance are always reapplied.
            if (state.isWerewolfConverted()) {
                if (state.isInfected() || state.wasSanguinareActive()) {
                    villager.removeEffect(VampirismEffectCompat.sanguinare());
                    state.clearPendingInfection();
                    logNormalize(villager, "CLEARED_VAMPIRE_INFECTION_ON_WEREWOLF");
                }
                if (state.isCuringVampire()) {
                    state.cancelVampireCure();
                    logNormalize(villager, "CLEARED_VAMPIRE_CURE_ON_WEREWOLF");
                }
                if (state.isHunterVillageApplied() || state.isDefensiveMode()) {
                    McaDefensiveVillagerService.clearDefense(villager, "normalized werewolf");
                    McaVillageFactionControlService.removeHunterVillageState(villager);
                    logNormalize(villager, "CLEARED_HUNTER_STATE_ON_WEREWOLF");
                }
                if (!werewolfTrait && McaVampirismCompatConfig.enableMcaWerewolfTrait()) {
                    McaTraitBridge.addWerewolfTrait(villager);
                    state.setWerewolfTraitApplied(true);
                    logNormalize(villager, "RESTORED_WEREWOLF_TRAIT_FROM_CAPABILITY");
                }
                state.setWerewolfAppearanceApplied(true);
                state.setWerewolfPartialForm(true);
                McaWerewolfAppearanceService.applyWerewolfAppearance(villager);
                return;
            }

            // A trait without the converted flag is removed when a cure finished recently or trait
            // restoration is disabled. Otherwise it is promoted to a full conversion. Example:
            // restoration is off, the trait is present and there is no recent cure, so the result
            // is REMOVED_ORPHAN_WEREWOLF_TRAIT.
            if (werewolfTrait) {
                boolean recentlyCured = state.wasCureRecentlyCompleted(
                        gameTime,
                        McaVampireCureService.CureType.WEREWOLF.name(),
                        McaVampirismCompatConfig.postCureResyncBlockTicks());
                if (recentlyCured || !McaVampirismCompatConfig.traitCanRestoreCapability()) {
                    McaTraitBridge.removeWerewolfTrait(villager);
                    state.setWerewolfTraitApplied(false);
                    logNormalize(villager, recentlyCured
                            ? "REMOVED_RECENTLY_CURED_WEREWOLF_TRAIT"
                            : "REMOVED_ORPHAN_WEREWOLF_TRAIT");
                } else {
                    state.finishWerewolfConversion(villager.level().getGameTime());
                    logNormalize(villager, "RESTORED_WEREWOLF_FROM_TRAIT");
                }
            }
        });
    }

    /**
     * fix is only a label for the debug line; nothing branches on it.
     */
    private static void logNormalize(VillagerEntityMCA villager, String fix) {
        McaVampirismCompat.debugLog("[STATE] normalized villager={} fix={}", villager.getUUID(), fix);
    }
}
