/*
 * Exposes werewolf infection, per-tick processing and the lupus sanguinem checks for MCA villagers
 * by passing each call unchanged to McaWerewolfInfectionService, so callers get exactly that
 * service's behaviour and results.
 */
package com.valdalix.mca_vampirism_compat.service;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.minecraft.world.entity.LivingEntity;

public final class McaWerewolfConversionService {
    private McaWerewolfConversionService() {
    }

    public static void handleWerewolfAttack(LivingEntity source, LivingEntity target) {
        McaWerewolfInfectionService.handleWerewolfAttack(source, target);
    }

    /**
     * forceChance is passed through as given, and the boolean comes straight from the infection
     * service.
     */
    public static boolean tryApplyWerewolfInfection(LivingEntity source, VillagerEntityMCA target, boolean forceChance) {
        return McaWerewolfInfectionService.tryApplyWerewolfInfection(source, target, forceChance);
    }

    public static boolean canApplyWerewolfInfection(LivingEntity source, VillagerEntityMCA target) {
        return McaWerewolfInfectionService.canApplyWerewolfInfection(source, target);
    }

    public static void processWerewolfTick(VillagerEntityMCA villager) {
        McaWerewolfInfectionService.processWerewolfTick(villager);
    }

    public static boolean isLupusSanguinemActive(VillagerEntityMCA villager) {
        return McaWerewolfInfectionService.isLupusSanguinemActive(villager);
    }

    public static boolean removeLupusSanguinem(VillagerEntityMCA villager) {
        return McaWerewolfInfectionService.removeLupusSanguinem(villager);
    }
}
