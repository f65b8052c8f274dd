/*
 * Hunter-faction combat rules that hand target validity, drop reasons and target classification to
 * McaHunterTargetUtil and read follow range and attack damage from config.
 */
package com.valdalix.mca_vampirism_compat.service.faction.hunter;

import com.valdalix.mca_vampirism_compat.config.McaVampirismCompatConfig;
import com.valdalix.mca_vampirism_compat.service.faction.McaFactionCombatRules;
import com.valdalix.mca_vampirism_compat.util.McaHunterTargetUtil;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.minecraft.world.entity.LivingEntity;

public final class McaHunterCombatRules implements McaFactionCombatRules {
    @Override
    public boolean canTarget(VillagerEntityMCA villager, LivingEntity target) {
        return McaHunterTargetUtil.isValidHunterTarget(villager, target);
    }

    @Override
    public String targetDropReason(VillagerEntityMCA villager, LivingEntity target) {
        // NONE maps to null so callers see the interface's no-drop value; any other reason is
        // reported by its enum name.
        McaHunterTargetUtil.DropReason reason = McaHunterTargetUtil.targetDropReason(villager, target);
        return reason == McaHunterTargetUtil.DropReason.NONE ? null : reason.name();
    }

    @Override
    public int targetPriority(VillagerEntityMCA villager, LivingEntity target) {
        // Vampire threats, MCA vampire villagers and protected aggressors rank 0, werewolves 1 and
        // unclassified targets 100. The switch has no default, so a new reason constant must get a
        // case here or this will not compile.
        return switch (McaHunterTargetUtil.targetReason(villager, target)) {
            case VAMPIRE_PLAYER, VAMPIRE_MOB, RECENT_VAMPIRE_AGGRESSOR -> 0;
            case MCA_VAMPIRE_VILLAGER -> 0;
            case MCA_WEREWOLF_VILLAGER -> 1;
            case TRANSFORMED_WEREWOLF -> 1;
            case PROTECTED_AGGRESSOR -> 0;
            case NONE -> 100;
        };
    }

    @Override
    public Object targetReason(VillagerEntityMCA villager, LivingEntity target) {
        return McaHunterTargetUtil.targetReason(villager, target);
    }

    @Override
    public double followRange(VillagerEntityMCA villager) {
        return McaVampirismCompatConfig.hunterVillagerFollowRange();
    }

    @Override
    public float attackDamage(VillagerEntityMCA villager) {
        return (float) McaVampirismCompatConfig.hunterVillagerAttackDamage();
    }
}
