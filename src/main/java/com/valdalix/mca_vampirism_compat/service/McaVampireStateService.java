/*
 * Keeps an MCA villager's vampire status consistent across several sources: the capability state
 * (converted, appearance, infection and cure flags), the MCA vampire trait, the sanguinare effect,
 * and the appearance, attributes and AI that go with them. normalizeVillagerState repairs
 * contradictions between these sources and also drops hunter, defense and werewolf state that no
 * longer has a valid source. ensureVampireState runs that normalization first and then applies the
 * full vampire package whenever the capability ends up converted. markConverted, clearVampireState
 * and markInfected are the entry points that change status, and markConverted ends by running
 * normalization and ensureVampireState. Whenever a vampire cure completed within the configured
 * post-cure window, a lingering trait or appearance is stripped instead of being allowed to
 * restore conversion.
 */
package com.valdalix.mca_vampirism_compat.service;

import com.valdalix.mca_vampirism_compat.McaVampirismCompat;
import com.valdalix.mca_vampirism_compat.advancement.McaAdvancementService;
import com.valdalix.mca_vampirism_compat.advancement.McaCompatAdvancements;
import com.valdalix.mca_vampirism_compat.ai.McaVampireAi;
import com.valdalix.mca_vampirism_compat.appearance.McaVampireAppearanceHandler;
import com.valdalix.mca_vampirism_compat.attribute.McaSpecialVillagerAttributeService;
import com.valdalix.mca_vampirism_compat.attribute.McaVampireAttributeHandler;
import com.valdalix.mca_vampirism_compat.capability.ModCapabilities;
import com.valdalix.mca_vampirism_compat.config.McaVampirismCompatConfig;
import com.valdalix.mca_vampirism_compat.service.faction.hunter.McaHunterAggressionPolicy;
import com.valdalix.mca_vampirism_compat.trade.McaVampireSpecialTradeService;
import com.valdalix.mca_vampirism_compat.trait.McaTraitBridge;
import com.valdalix.mca_vampirism_compat.util.VampirismEffectCompat;

import java.util.UUID;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.conczin.mca.entity.VillagerLike;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class McaVampireStateService {

    private McaVampireStateService() {
    }

    /**
     * Matches the concrete MCA villager class and also any other VillagerLike implementation, so
     * this is wider than the instanceof check in isVampire.
     */
    public static boolean isMcaVillager(Entity entity) {
        return entity instanceof VillagerEntityMCA || entity instanceof VillagerLike;
    }

    /**
     * Overload for LivingEntity callers; the cast routes to the Entity version so both share one
     * rule.
     */
    public static boolean isMcaVillager(LivingEntity entity) {
        return isMcaVillager((Entity) entity);
    }

    /**
     * Only a VillagerEntityMCA can count as a vampire, so other VillagerLike entities return
     * false. The result is converted-or-trait, except that an unconverted villager inside the
     * post-cure window is reported as not a vampire even if the trait lingers. Without a
     * capability, the trait alone decides.
     */
    public static boolean isVampire(Entity entity) {
        if (!(entity instanceof VillagerEntityMCA villager)) {
            return false;
        }

        // The trait is read once and used both inside the capability branch and as the fallback
        // when no capability is attached.
        boolean hasTrait = McaTraitBridge.hasVampireTrait(villager);

        return ModCapabilities.get(villager)
                .map(state -> {
                    // Example: trait present, converted false, vampire cure completed inside the
                    // window gives false; once the window has passed, the same villager gives true
                    // through the trait.
                    if (!state.isConverted()
                            && state.wasCureRecentlyCompleted(
                            villager.level().getGameTime(),
                            McaVampireCureService.CureType.VAMPIRE.name(),
                            McaVampirismCompatConfig.postCureResyncBlockTicks()
                    )) {
                        return false;
                    }

                    return state.isConverted() || hasTrait;
                })
                .orElse(hasTrait);
    }

    /**
     * Server-side checks live in normalizeVillagerState, which runs first, so the branches below
     * see already-repaired flags. This method is also what markConverted and
     * syncTraitAndCapability rely on to push appearance, attributes and AI onto a converted
     * villager.
     */
    public static void ensureVampireState(VillagerEntityMCA villager) {
        normalizeVillagerState(villager);

        ModCapabilities.get(villager).ifPresent(state -> {
            // During an active vampire or werewolf cure, only movement speed is refreshed and
            // nothing else changes, so the cure in progress is not undone by a resync.
            if (state.isCuringVampire() || state.isCuringWerewolf()) {
                McaSpecialVillagerAttributeService.applyMovementSpeedForState(villager);
                McaVampirismCompat.debugLog("[CURE] resync blocked type=VAMPIRE villager={} reason=CURING", villager.getUUID());
                return;
            }

            boolean beforeHasTrait = McaTraitBridge.hasVampireTrait(villager);
            boolean beforeConverted = state.isConverted();
            boolean beforeAppearance = state.isVampireAppearanceApplied();

            // An appearance flag alone is not a trace; with neither conversion nor trait, the
            // appearance is treated as orphaned and reverted.
            boolean hasTraceOfVampire = beforeConverted || beforeHasTrait;

            if (!hasTraceOfVampire) {
                if (beforeAppearance) {
                    McaVampireAppearanceHandler.restoreOriginalAppearance(villager);
                    state.setVampireAppearanceApplied(false);
                    logNormalize(villager, "CLEARED_ORPHAN_VAMPIRE_APPEARANCE");
                }
                return;
            }

            // Inside the post-cure window, an unconverted villager is stripped of the trait,
            // appearance flag, pending infection, sanguinare and vampire attributes instead of
            // being reconverted.
            if (!beforeConverted
                    && state.wasCureRecentlyCompleted(
                    villager.level().getGameTime(),
                    McaVampireCureService.CureType.VAMPIRE.name(),
                    McaVampirismCompatConfig.postCureResyncBlockTicks()
            )) {
                McaTraitBridge.removeVampireTrait(villager);
                state.setVampireAppearanceApplied(false);
                state.clearPendingInfection();
                villager.removeEffect(VampirismEffectCompat.sanguinare());
                McaVampireAttributeHandler.removeVampireAttributes(villager);
                McaSpecialVillagerAttributeService.applyMovementSpeedForState(villager);

                McaVampirismCompat.debugLog(
                        "[CURE] resync blocked type=VAMPIRE villager={} reason=POST_CURE_GRACE",
                        villager.getUUID()
                );
                return;
            }

            // Reaching this point unconverted means the trait is present, so conversion is
            // restored when the appearance flag is also set, or when config lets the trait alone
            // restore the capability.
            boolean shouldRestoreConvertedFromVisualOrTrait =
                    !beforeConverted
                            && (beforeAppearance || (beforeHasTrait && McaVampirismCompatConfig.traitCanRestoreCapability()));

            if (shouldRestoreConvertedFromVisualOrTrait) {
                state.finishConversion();
            }

            // This runs on every sync of a converted villager, so trait, appearance, attributes
            // and AI goals are reapplied each time; infection is cleared because a converted
            // villager no longer needs it.
            if (state.isConverted()) {
                state.clearInfection();
                McaTraitBridge.addVampireTrait(villager);
                McaVampireAppearanceHandler.applyVampireAppearance(villager);
                McaVampireAttributeHandler.applyVampireAttributes(villager);
                McaVampireAi.registerGoalsIfNeeded(villager);
            }
            // The trait is read again because addVampireTrait above may have changed it; the log
            // fires only when a flag differs from its starting value.
            boolean afterHasTrait = McaTraitBridge.hasVampireTrait(villager);
            boolean statesChanged =
                    beforeConverted != state.isConverted()
                            || beforeHasTrait != afterHasTrait
                            || beforeAppearance != state.isVampireAppearanceApplied();

            if (statesChanged) {
                McaVampirismCompat.debugLog(
                        "[STATE] vampire state synchronized villager={} converted={} trait={} appearance={}",
                        villager.getUUID(),
                        state.isConverted(),
                        afterHasTrait,
                        state.isVampireAppearanceApplied()
                );
            }
        });
    }

    /**
     * Null and client-side calls are ignored. Checks run in a fixed order, and the local booleans
     * are updated after each repair so later checks see the repaired values. Converted villagers
     * get vampire-specific cleanup and return early; only unconverted villagers reach the hunter
     * and defense cleanup at the end.
     */
    public static void normalizeVillagerState(VillagerEntityMCA villager) {
        if (villager == null || villager.level().isClientSide) {
            return;
        }

        ModCapabilities.get(villager).ifPresent(state -> {
            boolean vampireTrait = McaTraitBridge.hasVampireTrait(villager);
            boolean hunterTrait = McaTraitBridge.hasHunterTrait(villager);
            boolean converted = state.isConverted();
            boolean vampireAppearance = state.isVampireAppearanceApplied();
            long gameTime = villager.level().getGameTime();

            // Appearance with neither conversion nor trait has no authority behind it and is
            // reverted.
            if (!converted && !vampireTrait && vampireAppearance) {
                McaVampireAppearanceHandler.restoreOriginalAppearance(villager);
                state.setVampireAppearanceApplied(false);
                vampireAppearance = false;
                logNormalize(villager, "CLEARED_NON_AUTHORITATIVE_VAMPIRE_APPEARANCE");
            }

            // Post-cure window: infection, sanguinare, trait and appearance are removed, and
            // attributes are stripped only if at least one of these was present.
            if (!converted && state.wasCureRecentlyCompleted(
                    gameTime,
                    McaVampireCureService.CureType.VAMPIRE.name(),
                    McaVampirismCompatConfig.postCureResyncBlockTicks()
            )) {
                boolean changed = false;

                if (state.isInfected()
                        || state.wasSanguinareActive()
                        || villager.hasEffect(VampirismEffectCompat.sanguinare())) {
                    state.clearPendingInfection();
                    villager.removeEffect(VampirismEffectCompat.sanguinare());
                    changed = true;
                }

                if (vampireTrait) {
                    McaTraitBridge.removeVampireTrait(villager);
                    vampireTrait = false;
                    changed = true;
                }

                if (vampireAppearance) {
                    state.setVampireAppearanceApplied(false);
                    McaVampireAppearanceHandler.restoreOriginalAppearance(villager);
                    vampireAppearance = false;
                    changed = true;
                }

                if (changed) {
                    McaVampireAttributeHandler.removeVampireAttributes(villager);
                    logNormalize(villager, "BLOCKED_VAMPIRE_RESYNC_POST_CURE");
                }
            }

            // A vampire cure still running on a villager with no vampire marker left is cancelled.
            if (!converted && !vampireTrait && !vampireAppearance && state.isCuringVampire()) {
                state.cancelVampireCure();
                logNormalize(villager, "CLEARED_CURE_ON_NON_VAMPIRE");
            }

            // A trait without conversion either restores conversion, when no recent cure blocks it
            // and config allows, or is removed as orphaned.
            if (!converted && vampireTrait) {
                boolean recentlyCured = state.wasCureRecentlyCompleted(
                        gameTime,
                        McaVampireCureService.CureType.VAMPIRE.name(),
                        McaVampirismCompatConfig.postCureResyncBlockTicks()
                );

                if (!recentlyCured && McaVampirismCompatConfig.traitCanRestoreCapability()) {
                    state.finishConversion();
                    converted = true;
                    logNormalize(villager, "RESTORED_CONVERTED_FROM_TRAIT");
                } else {
                    McaTraitBridge.removeVampireTrait(villager);
                    vampireTrait = false;
                    logNormalize(villager, recentlyCured
                            ? "REMOVED_RECENTLY_CURED_VAMPIRE_TRAIT"
                            : "REMOVED_ORPHAN_VAMPIRE_TRAIT");
                }
            }

            // Unconverted villagers lose vampire attributes on every normalization, whatever
            // happened above.
            if (!converted) {
                McaVampireAttributeHandler.removeVampireAttributes(villager);
            }

            // For a converted villager: infection is cleared, the trait is re-added if MCA vampire
            // traits are enabled, and defense, hunter alignment and werewolf state are cleared.
            // The return skips the hunter-source logic below.
            if (converted) {
                if (state.isInfected()
                        || state.wasSanguinareActive()
                        || villager.hasEffect(VampirismEffectCompat.sanguinare())) {
                    state.clearInfection();
                    villager.removeEffect(VampirismEffectCompat.sanguinare());
                    logNormalize(villager, "CLEARED_INFECTION_ON_CONVERTED");
                }

                if (!vampireTrait && McaVampirismCompatConfig.enableMcaVampireTrait()) {
                    McaTraitBridge.addVampireTrait(villager);
                    vampireTrait = true;
                    logNormalize(villager, "RESTORED_VAMPIRE_TRAIT_FROM_CAPABILITY");
                }

                if (state.isDefensiveMode()) {
                    McaDefensiveVillagerService.clearDefense(villager, "normalized converted vampire");
                    logNormalize(villager, "CLEARED_DEFENSE_ON_VAMPIRE");
                }

                if (state.isHunterAligned()
                        || state.isHunterVillageApplied()
                        || state.isHunterTraitApplied()) {

                    // The hunter trait is removed only when the village or trait flag is set;
                    // alignment alone clears the flags but leaves an existing hunter trait in
                    // place.
                    if ((state.isHunterVillageApplied() || state.isHunterTraitApplied()) && hunterTrait) {
                        McaTraitBridge.removeHunterTrait(villager);
                    }

                    state.setHunterVillageApplied(false);
                    state.setHunterTraitApplied(false);
                    state.setHunterAligned(false, Long.MIN_VALUE);

                    logNormalize(villager, "CLEARED_HUNTER_ALIGNMENT_ON_VAMPIRE");
                }
                if (state.isWerewolfConverted()
                        || state.isWerewolfInfected()
                        || state.isWerewolfAppearanceApplied()
                        || McaTraitBridge.hasWerewolfTrait(villager)) {

                    state.clearWerewolfState();
                    McaTraitBridge.removeWerewolfTrait(villager);

                    logNormalize(villager, "CLEARED_WEREWOLF_STATE_ON_VAMPIRE");
                }

                return;
            }

            // Hunter state that came from the village is dropped once village control no longer
            // calls for it.
            if (state.isHunterVillageApplied()
                    && !McaVillageFactionControlService.shouldVillagerBeHunterByVillageControl(villager)) {
                McaVillageFactionControlService.removeHunterVillageState(villager);
                logNormalize(villager, "SYNCED_LOST_HUNTER_VILLAGE_STATE");
            }

            // Defense expires only when gameTime is strictly past the until-tick; at the equal
            // tick it still counts as active, matching the <= test further down.
            boolean expired = state.isDefensiveMode()
                    && gameTime > state.getDefensiveModeUntilTick();

            if (state.isDefensiveMode()
                    && (expired || !McaDefensiveVillagerService.canEnterDefensiveMode(villager))) {
                McaDefensiveVillagerService.clearDefense(villager, expired ? "expired" : "invalid");
                logNormalize(villager, "CLEARED_STALE_DEFENSE");
            }

            // Re-read because removeHunterVillageState and clearDefense above may have removed the
            // hunter trait.
            hunterTrait = McaTraitBridge.hasHunterTrait(villager);

            // A hunter trait applied outside village control is reverted when policy no longer
            // allows defensive-mode alignment, along with the alignment, the saved weapon and the
            // current target.
            if (state.isHunterTraitApplied()
                    && !state.isHunterVillageApplied()
                    && !McaHunterAggressionPolicy.canBecomeHunterAligned(
                    villager,
                    McaHunterAggressionPolicy.HunterSource.DEFENSIVE_MODE
            )) {
                if (hunterTrait) {
                    McaTraitBridge.removeHunterTrait(villager);
                    hunterTrait = false;
                }

                state.setHunterTraitApplied(false);
                state.setHunterAligned(false, Long.MIN_VALUE);
                McaDefensiveVillagerService.restoreDefenseWeapon(villager);
                villager.setTarget(null);

                logNormalize(villager, "CLEARED_INVALID_AUTOMATIC_HUNTER_TRAIT");
            }

            // A defense still inside its window counts as a hunter source only when policy allows
            // temporary defensive aggression.
            boolean activeDefensiveHunter =
                    state.isDefensiveMode()
                            && gameTime <= state.getDefensiveModeUntilTick()
                            && McaHunterAggressionPolicy.canEnterDefensiveAggressiveMode(
                            villager,
                            McaHunterAggressionPolicy.DefensiveReason.TEMPORARY_DEFENSE
                    );

            boolean hasHunterSource =
                    hunterTrait
                            || state.isHunterVillageApplied()
                            || activeDefensiveHunter;

            // With no trait, village or active-defense source left, any leftover alignment, target
            // or saved main-hand item is cleared; the log fires only if one of them was present.
            if (!hasHunterSource) {
                boolean changed = false;

                if (state.isHunterAligned()) {
                    state.setHunterAligned(false, Long.MIN_VALUE);
                    changed = true;
                }

                if (state.isHunterTraitApplied()) {
                    state.setHunterTraitApplied(false);
                    changed = true;
                }

                if (villager.getTarget() != null) {
                    villager.setTarget(null);
                    changed = true;
                }

                if (state.isOriginalMainHandItemSaved()) {
                    McaDefensiveVillagerService.restoreDefenseWeapon(villager);
                    changed = true;
                }

                if (changed) {
                    logNormalize(villager, "CLEARED_STALE_HUNTER_STATE");
                }
            }
        });
    }

    /**
     * Order matters: defense is cleared first, then the capability is marked converted, so the
     * normalization and ensureVampireState that follow see a converted villager and apply trait,
     * appearance, attributes and AI. A null source keeps the previously stored source. The
     * conversion advancement goes to the last biting player if one is recorded, and only on a
     * server level.
     */
    public static void markConverted(VillagerEntityMCA villager, UUID source) {
        McaDefensiveVillagerService.clearDefense(villager, "converted");

        ModCapabilities.get(villager).ifPresent(state -> {
            state.finishConversion();

            if (source != null) {
                state.setSource(source);
            }

            if (villager.level() instanceof ServerLevel serverLevel) {
                state.getLastVampirePlayerBiteUuid().ifPresent(playerUuid ->
                        McaAdvancementService.awardOrQueue(
                                serverLevel.getServer(),
                                playerUuid,
                                McaCompatAdvancements.VAMPIRE_CONVERSION
                        ));
            }

            McaVampirismCompat.debugLog(
                    "[STATE] markConverted villager={} source={}",
                    villager.getUUID(),
                    source
            );
        });

        McaSpecialStateNormalizer.normalize(villager);
        ensureVampireState(villager);

        McaVillageVampireThreatService.recordConversionThreat(villager);
    }

    /**
     * Server-only, null-tolerant. The capability is cleared after the appearance is restored, and
     * movement speed and the night schedule are recomputed afterwards so they read the post-cure
     * state. The reason is only logged.
     */
    public static void clearVampireState(VillagerEntityMCA villager, String reason) {
        if (villager == null || villager.level().isClientSide) {
            return;
        }

        McaVampireAppearanceHandler.restoreOriginalAppearance(villager);
        McaVampireSpecialTradeService.removeForNoLongerVampire(villager);
        ModCapabilities.get(villager).ifPresent(state -> {
            state.clearVampirismAfterCure();
        });

        McaTraitBridge.removeVampireTrait(villager);
        villager.removeEffect(VampirismEffectCompat.sanguinare());
        McaVampireAttributeHandler.removeVampireAttributes(villager);
        McaSpecialVillagerAttributeService.applyMovementSpeedForState(villager);
        McaVampireNightScheduleService.process(villager);

        McaVampirismCompat.debugLog(
                "[STATE] cleared vampire state villager={} reason={}",
                villager.getUUID(),
                reason
        );
    }
    /**
     * Only starts the capability infection; trait, effect and appearance are untouched, and
     * without a capability nothing happens.
     */
    public static void markInfected(VillagerEntityMCA villager, UUID source, long gameTime) {
        ModCapabilities.get(villager).ifPresent(state -> {
            state.startInfection(gameTime, source);

            McaVampirismCompat.debugLog(
                    "[STATE] markInfected villager={} source={} tick={}",
                    villager.getUUID(),
                    source,
                    gameTime
            );
        });
    }

    /**
     * Kept as a separate name but identical to ensureVampireState.
     */
    public static void syncTraitAndCapability(VillagerEntityMCA villager) {
        ensureVampireState(villager);
    }

    /**
     * The fix string is a short tag naming which repair normalization applied.
     */
    private static void logNormalize(VillagerEntityMCA villager, String fix) {
        McaVampirismCompat.debugLog("[STATE] normalized villager={} fix={}", villager.getUUID(), fix);
    }
}
