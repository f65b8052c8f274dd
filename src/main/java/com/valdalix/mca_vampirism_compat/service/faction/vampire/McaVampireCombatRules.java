/*
 * Vampire-faction combat rules: target validity and target kinds come from McaVampireTargetUtil,
 * priority and reason are chosen by ordered checks, follow range is fixed and damage is a constant
 * rather than a config value.
 */
package com.valdalix.mca_vampirism_compat.service.faction.vampire;

import com.valdalix.mca_vampirism_compat.service.McaHunterAlignmentService;
import com.valdalix.mca_vampirism_compat.service.McaWerewolfStateService;
import com.valdalix.mca_vampirism_compat.service.faction.McaFactionCombatRules;
import com.valdalix.mca_vampirism_compat.util.McaVampireTargetUtil;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.minecraft.world.entity.LivingEntity;

public final class McaVampireCombatRules implements McaFactionCombatRules {
    /**
     * Fixed range, independent of the villager and of config.
     */
    private static final double DEFAULT_FOLLOW_RANGE = 16.0D;

    @Override
    public boolean canTarget(VillagerEntityMCA villager, LivingEntity target) {
        return McaVampireTargetUtil.isValidTarget(villager, target);
    }

    @Override
    public int targetPriority(VillagerEntityMCA villager, LivingEntity target) {
        // MCA villager targets are ranked only by hunter alignment (0) and werewolf state (1); any
        // other MCA villager gets 100 and never reaches the infection-bite check below.
        if (target instanceof VillagerEntityMCA targetVillager) {
            if (McaHunterAlignmentService.isMcaHunterVillager(targetVillager)) {
                return 0;
            }
            if (McaWerewolfStateService.isWerewolf(targetVillager)) {
                return 1;
            }
            return 100;
        }
        // Non-villager targets: hunters 0, transformed werewolves 1, infection-bite targets 2,
        // everything else 100; the first matching check wins.
        if (McaVampireTargetUtil.isHunterTarget(target)) {
            return 0;
        }
        if (McaVampireTargetUtil.isTransformedWerewolfTarget(target)) {
            return 1;
        }
        if (McaVampireTargetUtil.isInfectionBiteTarget(villager, target)) {
            return 2;
        }
        return 100;
    }

    @Override
    public Object targetReason(VillagerEntityMCA villager, LivingEntity target) {
        // Werewolf state is tested before hunter alignment here, so an MCA villager that is both
        // is reported as MCA_WEREWOLF.
        if (target instanceof VillagerEntityMCA targetVillager) {
            if (McaWerewolfStateService.isWerewolf(targetVillager)) {
                return "MCA_WEREWOLF";
            }
            if (McaHunterAlignmentService.isMcaHunterVillager(targetVillager)) {
                return "MCA_HUNTER";
            }
        }
        if (McaVampireTargetUtil.isHunterTarget(target)) {
            return "HUNTER";
        }
        if (McaVampireTargetUtil.isTransformedWerewolfTarget(target)) {
            return "TRANSFORMED_WEREWOLF";
        }
        // Targets matching no check, including infection-bite targets, fall through to this
        // reason.
        return "FACTION_ENEMY";
    }

    @Override
    public double followRange(VillagerEntityMCA villager) {
        return DEFAULT_FOLLOW_RANGE;
    }

    @Override
    public float attackDamage(VillagerEntityMCA villager) {
        return -1.0F;
    }
}
