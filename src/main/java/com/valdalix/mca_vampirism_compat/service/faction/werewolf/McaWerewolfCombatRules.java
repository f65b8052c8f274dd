/*
 * Werewolf-faction combat rules for MCA villagers. Whether a target is valid and why it is
 * targeted both come from McaWerewolfTargetUtil, and the reason is then mapped to a numeric
 * priority. Follow range and attack damage are read from the mod config on every call, so config
 * changes apply without caching.
 */
package com.valdalix.mca_vampirism_compat.service.faction.werewolf;

import com.valdalix.mca_vampirism_compat.config.McaVampirismCompatConfig;
import com.valdalix.mca_vampirism_compat.service.faction.McaFactionCombatRules;
import com.valdalix.mca_vampirism_compat.util.McaWerewolfTargetUtil;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.minecraft.world.entity.LivingEntity;

public final class McaWerewolfCombatRules implements McaFactionCombatRules {
    @Override
    public boolean canTarget(VillagerEntityMCA villager, LivingEntity target) {
        return McaWerewolfTargetUtil.isValidWerewolfTarget(villager, target);
    }

    @Override
    public int targetPriority(VillagerEntityMCA villager, LivingEntity target) {
        // Hunters of any kind share the value 0 with protected aggressors, vampires get 1, and
        // NONE gets 100, far from both.
        return switch (McaWerewolfTargetUtil.targetReason(villager, target)) {
            case MCA_HUNTER_VILLAGER, HUNTER_PLAYER, HUNTER_MOB -> 0;
            case MCA_VAMPIRE_VILLAGER, VAMPIRE_PLAYER, VAMPIRE_MOB -> 1;
            case PROTECTED_AGGRESSOR -> 0;
            case NONE -> 100;
        };
    }

    @Override
    public Object targetReason(VillagerEntityMCA villager, LivingEntity target) {
        return McaWerewolfTargetUtil.targetReason(villager, target);
    }

    @Override
    public double followRange(VillagerEntityMCA villager) {
        return McaVampirismCompatConfig.werewolfVillagerFollowRange();
    }

    @Override
    public float attackDamage(VillagerEntityMCA villager) {
        // The config value is narrowed to float to match the interface's return type.
        return (float) McaVampirismCompatConfig.werewolfVillagerAttackDamage();
    }
}
