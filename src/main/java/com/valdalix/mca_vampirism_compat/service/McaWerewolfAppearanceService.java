/*
 * Turns an MCA villager's werewolf look on or off on the server by setting both capability flags
 * together and then syncing the visual data.
 */
package com.valdalix.mca_vampirism_compat.service;

import com.valdalix.mca_vampirism_compat.capability.ModCapabilities;
import com.valdalix.mca_vampirism_compat.visual.McaWerewolfVisualData;

import net.conczin.mca.entity.VillagerEntityMCA;

public final class McaWerewolfAppearanceService {
    private McaWerewolfAppearanceService() {
    }

    public static void applyWerewolfAppearance(VillagerEntityMCA villager) {
        if (villager == null || villager.level().isClientSide) {
            return;
        }
        if (McaVampireCureService.isCuring(villager)
            || McaVampireCureService.isInPostCureGracePeriod(villager, McaVampireCureService.CureType.WEREWOLF)) {
            return; // bloqueia regeneracao de lobisomem durante cura ou protecao
        }
        ModCapabilities.get(villager).ifPresent(state -> {
            state.setWerewolfAppearanceApplied(true);
            state.setWerewolfPartialForm(true);
        });
        // Sync is called even when the capability is absent.
        McaWerewolfVisualData.sync(villager);
    }

    public static void removeWerewolfAppearance(VillagerEntityMCA villager) {
        if (villager == null || villager.level().isClientSide) {
            return;
        }
        // Removal has no cure check, so it also runs during a cure or grace period.
        ModCapabilities.get(villager).ifPresent(state -> {
            state.setWerewolfAppearanceApplied(false);
            state.setWerewolfPartialForm(false);
        });
        McaWerewolfVisualData.sync(villager);
    }
}
