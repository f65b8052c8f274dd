/*
 * Per-faction combat contract: may a villager attack a target, why drop it, its priority and
 * reason, and the villager's follow range and damage.
 */
package com.valdalix.mca_vampirism_compat.service.faction;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.minecraft.world.entity.LivingEntity;

public interface McaFactionCombatRules {
    boolean canTarget(VillagerEntityMCA villager, LivingEntity target);

    /**
     * Null means no drop reason; rules that don't override this never report one.
     */
    default String targetDropReason(VillagerEntityMCA villager, LivingEntity target) {
        return null;
    }

    int targetPriority(VillagerEntityMCA villager, LivingEntity target);

    Object targetReason(VillagerEntityMCA villager, LivingEntity target);

    double followRange(VillagerEntityMCA villager);

    float attackDamage(VillagerEntityMCA villager);
}
