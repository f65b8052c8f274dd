/*
 * Brings a villager's runtime faction state in line with the faction traits set in the MCA editor.
 * The traits are read once, and one faction wins by priority: vampire, then hunter, then werewolf,
 * otherwise human. The chosen branch clears the other factions' state and applies its own.
 * Normalization and hunter weapon reconciliation then run on the result. The debug line reports
 * what the state services report afterwards rather than the raw traits.
 */
package com.valdalix.mca_vampirism_compat.service;

import com.valdalix.mca_vampirism_compat.McaVampirismCompat;
import com.valdalix.mca_vampirism_compat.capability.ModCapabilities;
import com.valdalix.mca_vampirism_compat.trait.McaTraitBridge;

import net.conczin.mca.entity.VillagerEntityMCA;

/**
 * Reconciles the mutually-exclusive MCA editor faction traits with the runtime villager state.
 */
public final class McaEditorTraitSyncService {

    private McaEditorTraitSyncService() {
    }

    public static void reconcileEditedTraits(VillagerEntityMCA villager) {
        if (villager == null || villager.level().isClientSide) {
            return;
        }

        boolean vampire = McaTraitBridge.hasVampireTrait(villager);
        boolean hunter = McaTraitBridge.hasHunterTrait(villager);
        boolean werewolf = McaTraitBridge.hasWerewolfTrait(villager);

        // With several traits set, such as vampire and hunter, the vampire branch runs and clears
        // the hunter state, its trait included.
        if (vampire) {
            becomeVampire(villager);
        } else if (hunter) {
            becomeHunter(villager);
        } else if (werewolf) {
            becomeWerewolf(villager);
        } else {
            becomeHuman(villager);
        }

        McaSpecialStateNormalizer.normalize(villager);
        McaDefensiveVillagerService.reconcileHunterWeapon(villager);

        McaVampirismCompat.debugLog(
            "[EDITOR] faction traits reconciled villager={} vampire={} hunter={} werewolf={}",
            villager.getUUID(),
            McaVampireStateService.isVampire(villager),
            McaHunterAlignmentService.isMcaHunterVillager(villager),
            McaWerewolfStateService.isWerewolf(villager)
        );
    }

    private static void becomeVampire(VillagerEntityMCA villager) {
        clearHunterState(villager, "editor selected vampire trait");
        McaWerewolfStateService.clearWerewolfState(villager, "editor selected vampire trait");
        McaVampireStateService.markConverted(villager, null);
        McaVampireNightScheduleService.process(villager);
    }

    private static void becomeHunter(VillagerEntityMCA villager) {
        McaVampireStateService.clearVampireState(villager, "editor selected hunter trait");
        McaWerewolfStateService.clearWerewolfState(villager, "editor selected hunter trait");

        // Resets defensive mode and both applied flags, then sets hunter alignment to true with
        // Long.MAX_VALUE, the opposite of the false and Long.MIN_VALUE used when clearing.
        ModCapabilities.get(villager).ifPresent(state -> {
            state.clearDefensiveMode();
            state.setHunterTraitApplied(false);
            state.setHunterVillageApplied(false);
            state.setHunterAligned(true, Long.MAX_VALUE);
        });
        McaTraitBridge.addHunterTrait(villager);
    }

    private static void becomeWerewolf(VillagerEntityMCA villager) {
        McaVampireStateService.clearVampireState(villager, "editor selected werewolf trait");
        clearHunterState(villager, "editor selected werewolf trait");
        McaWerewolfStateService.markConverted(villager);
    }

    private static void becomeHuman(VillagerEntityMCA villager) {
        McaVampireStateService.clearVampireState(villager, "editor removed faction traits");
        clearHunterState(villager, "editor removed faction traits");
        McaWerewolfStateService.clearWerewolfState(villager, "editor removed faction traits");
    }

    /**
     * Shared by the vampire, werewolf and human branches: defense is cleared, the capability flags
     * are reset with alignment off, the hunter trait is removed, the defense weapon is restored,
     * and the current target is dropped last.
     */
    private static void clearHunterState(VillagerEntityMCA villager, String reason) {
        McaDefensiveVillagerService.clearDefense(villager, reason);
        ModCapabilities.get(villager).ifPresent(state -> {
            state.clearDefensiveMode();
            state.setHunterTraitApplied(false);
            state.setHunterVillageApplied(false);
            state.setHunterAligned(false, Long.MIN_VALUE);
        });
        McaTraitBridge.removeHunterTrait(villager);
        McaDefensiveVillagerService.restoreDefenseWeapon(villager);
        villager.setTarget(null);
    }
}
