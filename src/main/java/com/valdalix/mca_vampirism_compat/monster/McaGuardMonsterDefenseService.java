/*
 * Decides whether MCA guards classed as combat-capable special villagers may fight hostile mobs,
 * and whether mobs may target them, behind config switches. canSpecialGuardDefend is the shared
 * gate for every check. It also supplies a fixed target priority and reason label and a throttled
 * debug logger.
 */
package com.valdalix.mca_vampirism_compat.monster;

import com.valdalix.mca_vampirism_compat.McaVampirismCompat;
import com.valdalix.mca_vampirism_compat.config.McaVampirismCompatConfig;
import com.valdalix.mca_vampirism_compat.service.McaGuardDetectionService;
import com.valdalix.mca_vampirism_compat.service.McaSpecialVillagerClassifier;

import java.util.HashMap;
import java.util.Map;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Creeper;

public final class McaGuardMonsterDefenseService {
    /**
     * Last game time each action, villager and target combination was logged, used to throttle
     * repeats.
     */
    private static final Map<String, Long> GUARD_DEFENSE_LOG_TIMES = new HashMap<>();

    private McaGuardMonsterDefenseService() {
    }

    public static boolean canSpecialGuardDefend(VillagerEntityMCA villager) {
        return McaVampirismCompatConfig.specialMcaGuardsDefendAgainstHostileMobs()
                && McaGuardDetectionService.isMcaGuard(villager)
                && McaSpecialVillagerClassifier.isCombatCapableSpecial(villager);
    }

    public static boolean canSpecialGuardTarget(VillagerEntityMCA villager, Entity target) {
        return canSpecialGuardDefend(villager) && isValidGuardHostileTarget(target);
    }

    /**
     * Reverse direction: the monster is the attacker, so the hostility check applies to it, and
     * the target must be a guard passing the defend gate.
     */
    public static boolean allowsMonsterTargetingSpecialGuard(Entity monster, Entity target) {
        return target instanceof VillagerEntityMCA villager
                && canSpecialGuardDefend(villager)
                && isValidGuardHostileTarget(monster);
    }

    public static boolean shouldSuppressPanicWithoutClearingDefenseTargets(VillagerEntityMCA villager) {
        return canSpecialGuardDefend(villager) && McaVampirismCompatConfig.specialMcaGuardsStillSuppressPanic();
    }

    public static boolean isValidGuardHostileTarget(Entity target) {
        if (!(target instanceof LivingEntity livingTarget) || !livingTarget.isAlive()) {
            return false;
        }
        // Creepers are rejected before the general hostility test, so this switch wins even if
        // they count as hostile.
        if (target instanceof Creeper && !McaVampirismCompatConfig.specialMcaGuardsAttackCreepers()) {
            return false;
        }
        return McaSpecialVillagerMonsterIgnoreService.isHostileMonster(target);
    }

    public static int targetPriority() {
        return 50;
    }

    public static String targetReason() {
        return "GUARD_HOSTILE_MONSTER";
    }

    public static void logAllowed(VillagerEntityMCA villager, Entity target, String action) {
        if (villager == null || target == null || !McaVampirismCompatConfig.enableDebugLogs()) {
            return;
        }
        long gameTime = villager.level().getGameTime();
        String key = action + ":" + villager.getUUID() + ":" + target.getUUID();
        Long previous = GUARD_DEFENSE_LOG_TIMES.get(key);
        // Example: a key logged at tick 1000 is skipped at 1050 and logs again at 1100, since 100
        // is not below the 100-tick window.
        if (previous != null && gameTime - previous < 100L) {
            return;
        }
        GUARD_DEFENSE_LOG_TIMES.put(key, gameTime);
        // Bounds the map by wiping every entry once it holds more than 256 keys, after which any
        // key may log again at once.
        if (GUARD_DEFENSE_LOG_TIMES.size() > 256) {
            GUARD_DEFENSE_LOG_TIMES.clear();
        }
        McaVampirismCompat.debugLog("[GUARD-DEFENSE] {} villager={} target={}",
                action, villager.getUUID(), target.getUUID());
    }
}
