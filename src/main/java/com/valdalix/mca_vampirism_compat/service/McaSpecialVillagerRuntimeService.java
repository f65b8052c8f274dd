/*
 * Drives the server-side behaviour of special MCA villagers, meaning vampire, werewolf, hunter and
 * defensive states. onJoin and synchronizeNow run a full resync: they migrate trait ids,
 * synchronize state, apply movement speed, register combat goals, reconcile the hunter weapon and
 * run the night schedule. onTick throttles its work through McaRuntimeTickScheduler. Villagers
 * whose capability holds no relevant flag are inspected only on the 20-tick schedule, and a state
 * resync runs on the 100-tick schedule. Vampire and werewolf handlers run only when an effect, the
 * classification or the stored state calls for them. Every public entry returns early for a null
 * villager or a client-side level.
 */
package com.valdalix.mca_vampirism_compat.service;

import com.valdalix.mca_vampirism_compat.McaVampirismCompat;
import com.valdalix.mca_vampirism_compat.VampiricVillagerState;
import com.valdalix.mca_vampirism_compat.attribute.McaSpecialVillagerAttributeService;
import com.valdalix.mca_vampirism_compat.capability.ModCapabilities;
import com.valdalix.mca_vampirism_compat.growth.McaVampireGrowthHandler;
import com.valdalix.mca_vampirism_compat.monster.McaSpecialVillagerMonsterIgnoreService;
import com.valdalix.mca_vampirism_compat.trait.McaTraitBridge;
import com.valdalix.mca_vampirism_compat.util.VampirismEffectCompat;

import java.util.UUID;

import net.conczin.mca.entity.VillagerEntityMCA;

public final class McaSpecialVillagerRuntimeService {
    private McaSpecialVillagerRuntimeService() {
    }

    public static void onJoin(VillagerEntityMCA villager) {
        if (villager == null || villager.level().isClientSide) {
            return;
        }
        synchronizeNow(villager);
    }

    public static void synchronizeNow(VillagerEntityMCA villager) {
        if (villager == null || villager.level().isClientSide) {
            return;
        }

        // Legacy trait ids are migrated before synchronizeState, so that normalization and the
        // ensure steps see the current ids.
        McaTraitBridge.migrateLegacyTraitIds(villager);
        synchronizeState(villager);
        // Speed is applied after the state sync, so it reflects the flags that were just
        // reconciled.
        McaSpecialVillagerAttributeService.applyMovementSpeedForState(villager);
        McaSpecialVillagerCombatService.registerGoalsIfNeeded(villager);
        McaDefensiveVillagerService.reconcileHunterWeapon(villager);
        McaVampireNightScheduleService.process(villager);
    }

    public static void onTick(VillagerEntityMCA villager) {
        if (villager == null || villager.level().isClientSide) {
            return;
        }

        long gameTime = villager.level().getGameTime();
        // The scheduler receives the game time, the entity id and a period in ticks: 100 for the
        // state resync and 20 for dormant inspection.
        boolean syncTick = McaRuntimeTickScheduler.isScheduled(gameTime, villager.getId(), 100);
        boolean dormantInspectionTick = McaRuntimeTickScheduler.isScheduled(gameTime, villager.getId(), 20);
        // A villager without the capability yields null here, which makes hasRelevantState false.
        VampiricVillagerState state = ModCapabilities.get(villager).orElse(null);
        boolean hasRelevantState = state != null && hasRelevantState(state);
        // Villagers without any special state are only inspected on the slower dormant schedule
        if (!hasRelevantState && !dormantInspectionTick) {
            return;
        }

        McaSpecialVillagerType type = McaSpecialVillagerClassifier.classify(villager);
        boolean hasSanguinare = villager.hasEffect(VampirismEffectCompat.sanguinare());
        boolean hasLupusSanguinem = McaWerewolfConversionService.isLupusSanguinemActive(villager);
        // Sanguinare or Lupus Sanguinem alone is enough to need runtime work, even when the
        // villager is classified as normal and has no stored flags.
        boolean requiresRuntimeWork = requiresRuntimeWork(type, hasSanguinare, hasLupusSanguinem, hasRelevantState);
        if (!requiresRuntimeWork) {
            // Idle villagers only get the periodic resync; the defense, panic and combat ticks
            // below are skipped for them.
            if (syncTick) {
                synchronizeState(villager);
                McaSpecialVillagerAttributeService.applyMovementSpeedForState(villager);
            }
            return;
        }

        // Each runtime has three independent triggers: the live effect, the classified type and
        // the stored flags. Any one of them is enough, and a null state counts as no flags.
        boolean vampireRuntime = hasSanguinare
                || type == McaSpecialVillagerType.VAMPIRE
                || hasVampireRuntimeState(state);
        boolean werewolfRuntime = hasLupusSanguinem
                || type == McaSpecialVillagerType.WEREWOLF
                || hasWerewolfRuntimeState(state);

        if (vampireRuntime) {
            processVampireInfectionConsistency(villager);
            McaVampireGrowthHandler.processGrowth(villager);
            McaVampireNightScheduleService.process(villager);
            McaVampireShelterService.process(villager);
            McaVampireSunlightHandler.processSunlightDamage(villager);
        }
        if (vampireRuntime || werewolfRuntime) {
            // Cure ticks are shared, so a villager curing from either condition is processed once
            // per tick here.
            McaVampireCureService.processCureTick(villager);
        }
        if (werewolfRuntime) {
            McaWerewolfVillagerService.processWerewolfTick(villager);
        }
        // The resync runs after the runtime handlers, so whatever they changed is normalized in
        // the same tick.
        if (syncTick) {
            synchronizeState(villager);
            McaSpecialVillagerAttributeService.applyMovementSpeedForState(villager);
        }
        // These three run on every tick that needs runtime work, not only on sync ticks.
        McaDefensiveVillagerService.processDefenseTick(villager);
        McaSpecialVillagerMonsterIgnoreService.suppressSpecialVillagerPanicIfNeeded(villager);
        McaSpecialVillagerCombatService.processCombatTick(villager);
    }

    /**
     * Normalization runs both before and after the ensure and village-control steps. The ensure
     * calls therefore start from normalized flags, and anything they or the hunter trait sync set
     * is normalized again before the weapon is reconciled.
     */
    private static void synchronizeState(VillagerEntityMCA villager) {
        McaSpecialStateNormalizer.normalize(villager);
        McaVampireStateService.ensureVampireState(villager);
        McaWerewolfVillagerService.ensureWerewolfState(villager);
        McaVillageFactionControlService.syncHunterTraitFromVillageControl(villager);
        McaSpecialStateNormalizer.normalize(villager);
        McaDefensiveVillagerService.reconcileHunterWeapon(villager);
    }

    /**
     * && binds tighter than ||, so the expression reads (type is not HUMAN_NORMAL, CHILD or
     * UNKNOWN) || hasRelevantState. For example, HUNTER with no flags gives true, CHILD with no
     * flags gives false, and CHILD with any relevant flag gives true.
     */
    private static boolean requiresRuntimeWork(McaSpecialVillagerType type, boolean hasSanguinare, boolean hasLupusSanguinem, boolean hasRelevantState) {
        if (hasSanguinare || hasLupusSanguinem) {
            return true;
        }
        return type != McaSpecialVillagerType.HUMAN_NORMAL
                && type != McaSpecialVillagerType.CHILD
                && type != McaSpecialVillagerType.UNKNOWN
                || hasRelevantState;
    }

    /**
     * Saved originals, such as the main-hand item or appearance, also count. A villager whose
     * originals are still stored keeps getting runtime work until they are cleared.
     */
    private static boolean hasRelevantState(VampiricVillagerState state) {
        return state.isInfected()
                || state.isConverted()
                || state.wasSanguinareActive()
                || state.isDefensiveMode()
                || state.isHunterAligned()
                || state.isHunterVillageApplied()
                || state.isHunterTraitApplied()
                || state.isWerewolfConverted()
                || state.isWerewolfInfected()
                || state.isWerewolfAppearanceApplied()
                || state.isWerewolfTraitApplied()
                || state.isWerewolfPartialForm()
                || state.isOriginalMainHandItemSaved()
                || state.isOriginalAppearanceSaved()
                || state.isVampireAppearanceApplied()
                || state.isVampireNightScheduleApplied()
                || state.isCuringVampire()
                || state.isCuringWerewolf();
    }

    /**
     * This is the vampire subset of the relevant flags and is null-safe, because onTick may call
     * it with a missing capability.
     */
    private static boolean hasVampireRuntimeState(VampiricVillagerState state) {
        return state != null
                && (state.isInfected()
                || state.isConverted()
                || state.wasSanguinareActive()
                || state.isVampireAppearanceApplied()
                || state.isVampireNightScheduleApplied()
                || state.isCuringVampire());
    }

    /**
     * This is the werewolf subset, and it is null-safe in the same way.
     */
    private static boolean hasWerewolfRuntimeState(VampiricVillagerState state) {
        return state != null
                && (state.isWerewolfConverted()
                || state.isWerewolfInfected()
                || state.isWerewolfAppearanceApplied()
                || state.isWerewolfTraitApplied()
                || state.isWerewolfPartialForm()
                || state.isCuringWerewolf());
    }

    /**
     * This reconciles the infection flags with the live Sanguinare effect. With no effect, or for
     * an existing vampire, the state is only kept consistent and expired retaliation is cleared.
     * For hunter-immune villagers, the hunter infection state is cleared and the infection is not
     * marked active. Ineligible villagers have their infection cleared. Otherwise a new infection
     * starts at the current game time, reusing any stored source UUID, which may be null, and
     * Sanguinare is marked active.
     */
    private static void processVampireInfectionConsistency(VillagerEntityMCA villager) {
        ModCapabilities.get(villager).ifPresent(state -> {
            boolean hasSanguinare = villager.getEffect(VampirismEffectCompat.sanguinare()) != null;
            if (!hasSanguinare || McaVampireStateService.isVampire(villager)) {
                state.keepConsistent(hasSanguinare);
                state.clearRetaliationIfExpired(villager.level().getGameTime());
                return;
            }
            if (McaHunterBloodService.isHunterVampirismImmune(villager)) {
                McaHunterBloodService.clearHunterInfectionState(villager);
                McaVampirismCompat.debugLog("[HUNTER-BLOOD] vampire infection blocked target={} reason=MCA_HUNTER_IMMUNE", villager.getUUID());
                return;
            }
            if (!McaVampireBiteService.canMcaVillagerReceiveInfection(villager)) {
                state.clearInfection();
                return;
            }
            // Only the first tick with the effect starts the infection, so the original start time
            // is not overwritten on later ticks.
            if (!state.isInfected()) {
                UUID source = state.getSource().orElse(null);
                state.startInfection(villager.level().getGameTime(), source);
            }
            state.setSanguinareActive(true);
        });
    }
}
