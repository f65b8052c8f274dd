/*
 * A thin forwarding facade: state sync goes to McaWerewolfStateService and per-tick work goes to
 * McaWerewolfInfectionService, with no logic of its own.
 */
package com.valdalix.mca_vampirism_compat.service;

import net.conczin.mca.entity.VillagerEntityMCA;

public final class McaWerewolfVillagerService {
    private McaWerewolfVillagerService() {
    }

    public static void ensureWerewolfState(VillagerEntityMCA villager) {
        McaWerewolfStateService.ensureWerewolfState(villager);
    }

    public static void processWerewolfTick(VillagerEntityMCA villager) {
        McaWerewolfInfectionService.processWerewolfTick(villager);
    }
}
