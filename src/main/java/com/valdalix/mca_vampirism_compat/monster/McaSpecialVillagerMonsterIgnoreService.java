/*
 * Decides when hostile monsters and MCA villagers classified as special (vampire, hunter,
 * werewolf, defensive, curing, and optionally infected) should ignore each other, and when those
 * villagers should be kept from panicking. The predicates combine config switches with the
 * classifier and the guard-defense exceptions. clearMonsterTargetIfNeeded and
 * shouldCancelMonsterAttack apply them to live targets and to damage. Panic suppression erases
 * brain memories that point at a hostile monster, through wrappers that treat unregistered memory
 * types as absent. Hooks holding only an MCA brain object reach the villager and its PANICKING
 * parameter by reflection; those lookups and the log throttles live in shared static state.
 */
package com.valdalix.mca_vampirism_compat.monster;

import com.valdalix.mca_vampirism_compat.McaVampirismCompat;
import com.valdalix.mca_vampirism_compat.config.McaVampirismCompatConfig;
import com.valdalix.mca_vampirism_compat.service.McaSpecialVillagerClassifier;
import com.valdalix.mca_vampirism_compat.service.McaVampireFactionService;
import com.valdalix.mca_vampirism_compat.service.McaVampireStateService;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.conczin.mca.util.network.datasync.CDataParameter;
import net.conczin.mca.util.network.datasync.CTrackedEntity;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.Monster;

public final class McaSpecialVillagerMonsterIgnoreService {
    /**
     * Radius in blocks added on every side of the villager's bounding box when searching for
     * hostile mobs that justify suppressing fear dialogue.
     */
    private static final double FEAR_REACTION_MONSTER_RANGE = 12.0D;

    /**
     * Memory ids already reported as unregistered; since the set is never cleared, each id is
     * logged at most once while the class is loaded.
     */
    private static final Set<String> LOGGED_UNREGISTERED_MEMORIES = new HashSet<>();
    /**
     * Memory ids already reported as cleared, so each cleared memory type is logged only the first
     * time.
     */
    private static final Set<String> LOGGED_CLEARED_MEMORIES = new HashSet<>();
    /**
     * Last game time a log was emitted per "action:actor:target" key, used to throttle repeated
     * ignore logs.
     */
    private static final Map<String, Long> MONSTER_IGNORE_LOG_TIMES = new HashMap<>();

    /**
     * Cached reflective handle to the brain's entity field; the matching flag records that the
     * lookup ran, so a failed search is not repeated.
     */
    private static Field villagerBrainEntityField;
    private static boolean villagerBrainEntityFieldResolved;
    /**
     * Cached reflective handle to the static PANICKING field, with a flag that marks the lookup as
     * done even when it found nothing.
     */
    private static Field villagerBrainPanickingField;
    private static boolean villagerBrainPanickingFieldResolved;

    private McaSpecialVillagerMonsterIgnoreService() {
    }

    public static boolean isMcaVampireVillager(Entity entity) {
        return entity instanceof VillagerEntityMCA villager && McaVampireStateService.isVampire(villager);
    }

    public static boolean isSpecialNonPanickingVillager(Entity entity) {
        return specialVillagerType(entity) != SpecialVillagerType.NONE;
    }

    public static String specialVillagerTypeName(Entity entity) {
        return specialVillagerType(entity).name();
    }

    /**
     * The order matters: an attacker that is not a hostile monster never ignores anything, and the
     * guard exception is checked before both ignore switches, so a guard the monster may target is
     * not ignored even when those switches are on.
     */
    public static boolean shouldMonsterIgnore(Entity monster, Entity target) {
        if (!isHostileMonster(monster)) {
            return false;
        }

        if (McaGuardMonsterDefenseService.allowsMonsterTargetingSpecialGuard(monster, target)) {
            if (target instanceof VillagerEntityMCA villager) {
                McaGuardMonsterDefenseService.logAllowed(villager, monster, "allow monster target");
            }
            return false;
        }

        if (McaVampirismCompatConfig.monstersIgnoreSpecialMcaVillagers() && isSpecialNonPanickingVillager(target)) {
            return true;
        }

        return McaVampirismCompatConfig.monstersIgnoreMcaVampireVillagers() && isMcaVampireVillager(target);
    }

    /**
     * The guard exception comes first, so a guard allowed to target this entity keeps it;
     * otherwise the switch, the special classification and a hostile target must all hold.
     */
    public static boolean shouldSpecialVillagerIgnoreMonster(Entity specialVillager, Entity target) {
        if (specialVillager instanceof VillagerEntityMCA villager
                && McaGuardMonsterDefenseService.canSpecialGuardTarget(villager, target)) {
            McaGuardMonsterDefenseService.logAllowed(villager, target, "allow guard target");
            return false;
        }

        return McaVampirismCompatConfig.specialMcaVillagersIgnoreCommonMonsters()
                && isSpecialNonPanickingVillager(specialVillager)
                && isHostileMonster(target);
    }

    /**
     * Hunters, transformed werewolves, vampires and special villagers are excluded even if they
     * implement Monster or Enemy, so faction members never count as common monsters; non-living
     * entities are rejected before any faction check.
     */
    public static boolean isHostileMonster(Entity entity) {
        if (!(entity instanceof LivingEntity)) {
            return false;
        }

        if (McaVampireFactionService.isHunter(entity)
                || McaVampireFactionService.isTransformedWerewolf(entity)
                || McaVampireFactionService.isVampire(entity)
                || isSpecialNonPanickingVillager(entity)) {
            return false;
        }

        return entity instanceof Monster || entity instanceof Enemy;
    }

    /**
     * Returns true when a target was dropped. On the monster side navigation is also stopped so it
     * does not keep walking toward the villager; on the special-villager side only the target is
     * cleared.
     */
    public static boolean clearMonsterTargetIfNeeded(Mob mob) {
        LivingEntity target = mob.getTarget();
        if (target == null) {
            return false;
        }

        if (shouldMonsterIgnore(mob, target)) {
            mob.setTarget(null);
            mob.getNavigation().stop();
            if (shouldLogMonsterIgnore(mob, target, "target_cleared")) {
                McaVampirismCompat.debugLog("[MONSTER-IGNORE] target cleared mob={} target={} villagerType={}",
                        mob.getType(), target == null ? null : target.getUUID(), specialVillagerTypeName(target));
            }
            return true;
        }

        if (shouldSpecialVillagerIgnoreMonster(mob, target)) {
            mob.setTarget(null);
            if (shouldLogMonsterIgnore(mob, target, "special_target_cleared")) {
                McaVampirismCompat.debugLog("[MONSTER-IGNORE] special villager target cleared villager={} target={} villagerType={}",
                        mob.getUUID(), target == null ? null : target.getType(), specialVillagerTypeName(mob));
            }
            return true;
        }
        return false;
    }

    /**
     * Ignoring alone is not enough: the damage switch for the target's category must also be on.
     * With ignoring enabled but damage cancelling disabled, this returns false and the attack
     * lands.
     */
    public static boolean shouldCancelMonsterAttack(Entity attacker, Entity target) {
        if (!shouldMonsterIgnore(attacker, target)) {
            return false;
        }

        return (McaVampirismCompatConfig.cancelMonsterDamageToSpecialMcaVillagers() && isSpecialNonPanickingVillager(target))
                || (McaVampirismCompatConfig.cancelMonsterDamageToMcaVampireVillagers() && isMcaVampireVillager(target));
    }

    /**
     * Guards that may defend take a narrower path that erases only AVOID_TARGET, keeping their
     * attack memories. Everyone else has each of five entity memories plus HURT_BY erased when it
     * points at a hostile monster, and the result reports whether anything was erased.
     */
    public static boolean suppressSpecialVillagerPanicIfNeeded(VillagerEntityMCA villager) {
        if (!shouldSuppressPanicFor(villager)) {
            return false;
        }

        if (McaGuardMonsterDefenseService.shouldSuppressPanicWithoutClearingDefenseTargets(villager)) {
            return suppressSpecialGuardPanicWithoutClearingDefenseTargets(villager);
        }

        Brain<?> brain = villager.getBrain();
        boolean cleared = false;

        // The |= operator evaluates every call even after one succeeds, so every matching memory
        // is erased in the same tick rather than stopping at the first.
        cleared |= eraseLivingMemoryIfCommonMonster(brain, MemoryModuleType.NEAREST_HOSTILE);
        cleared |= eraseLivingMemoryIfCommonMonster(brain, MemoryModuleType.AVOID_TARGET);
        cleared |= eraseLivingMemoryIfCommonMonster(brain, MemoryModuleType.HURT_BY_ENTITY);
        cleared |= eraseLivingMemoryIfCommonMonster(brain, MemoryModuleType.ATTACK_TARGET);
        cleared |= eraseLivingMemoryIfCommonMonster(brain, MemoryModuleType.NEAREST_ATTACKABLE);
        cleared |= eraseDamageSourceMemoryIfCommonMonster(brain);

        // For villagers the classifier marks as fully monster-panic-suppressed, these two memories
        // are erased whatever entity they hold, not only hostile monsters.
        if (McaSpecialVillagerClassifier.shouldSuppressMonsterPanic(villager)) {
            cleared |= eraseMemoryIfPresent(brain, MemoryModuleType.AVOID_TARGET);
            cleared |= eraseMemoryIfPresent(brain, MemoryModuleType.NEAREST_HOSTILE);
        }

        // Logging only on ticks divisible by 20 limits it to about once per second: a clear at
        // tick 40 is logged, one at tick 41 is not.
        if (cleared && villager.tickCount % 20 == 0) {
            McaVampirismCompat.verboseAiLog("[PANIC] panic suppressed villager={} villagerType={} reason=SPECIAL_VILLAGER",
                    villager.getUUID(), specialVillagerTypeName(villager));
        }

        return cleared;
    }

    public static boolean shouldSuppressPanicFlag(Entity entity) {
        return entity instanceof VillagerEntityMCA villager && shouldSuppressPanicFor(villager);
    }

    /**
     * Throttles per action, actor and target: a key logged at game time 1000 is silent until 1100,
     * since a difference below 100 returns false. Once the map grows past 512 entries it is
     * emptied, which also resets the throttle for every key.
     */
    public static boolean shouldLogMonsterIgnore(Entity actor, Entity target, String action) {
        if (actor == null) {
            return false;
        }

        long gameTime = actor.level().getGameTime();
        String targetId = target == null ? "null" : target.getUUID().toString();
        String key = action + ":" + actor.getUUID() + ":" + targetId;
        Long previous = MONSTER_IGNORE_LOG_TIMES.get(key);
        if (previous != null && gameTime - previous < 100L) {
            return false;
        }

        MONSTER_IGNORE_LOG_TIMES.put(key, gameTime);
        if (MONSTER_IGNORE_LOG_TIMES.size() > 512) {
            MONSTER_IGNORE_LOG_TIMES.clear();
        }
        return true;
    }

    /**
     * Lets mixin-style hooks that only hold the brain object reach the same decision as
     * shouldSuppressPanicFlag.
     */
    public static boolean shouldSuppressPanicFlagFromBrain(Object brain) {
        Entity entity = getVillagerBrainEntity(brain);
        return shouldSuppressPanicFlag(entity);
    }

    /**
     * Writes false only when all three hold: the entity's panic is suppressed, it is a
     * CTrackedEntity, and the PANICKING parameter was found; otherwise it leaves the tracked value
     * untouched.
     */
    public static void forceTrackedPanicFalseFromBrain(Object brain) {
        Entity entity = getVillagerBrainEntity(brain);
        if (!shouldSuppressPanicFlag(entity) || !(entity instanceof CTrackedEntity tracked)) {
            return;
        }

        CDataParameter<Boolean> panicking = getVillagerBrainPanickingParameter(brain);
        if (panicking != null) {
            tracked.setTrackedValue(panicking, Boolean.FALSE);
        }
    }

    /**
     * Special villagers have fear dialogue suppressed by their switch alone; vampire villagers
     * only when a hostile-monster memory exists or a hostile mob is within 12 blocks of their
     * bounding box.
     */
    public static boolean shouldSuppressFearDialogue(VillagerEntityMCA villager) {
        return (McaVampirismCompatConfig.suppressSpecialMcaVillagerFearDialogue() && isSpecialNonPanickingVillager(villager))
                || (McaVampirismCompatConfig.suppressMcaVampireVillagerFearDialogue()
                && isMcaVampireVillager(villager)
                && (hasSuppressibleMonsterMemory(villager) || hasNearbyCommonMonster(villager)));
    }

    /**
     * Checks the same memories that suppressSpecialVillagerPanicIfNeeded erases, but read-only and
     * short-circuiting at the first match.
     */
    public static boolean hasSuppressibleMonsterMemory(VillagerEntityMCA villager) {
        if (!shouldSuppressPanicFor(villager)) {
            return false;
        }

        Brain<?> brain = villager.getBrain();
        return livingMemoryIsCommonMonster(brain, MemoryModuleType.NEAREST_HOSTILE)
                || livingMemoryIsCommonMonster(brain, MemoryModuleType.AVOID_TARGET)
                || livingMemoryIsCommonMonster(brain, MemoryModuleType.HURT_BY_ENTITY)
                || livingMemoryIsCommonMonster(brain, MemoryModuleType.ATTACK_TARGET)
                || livingMemoryIsCommonMonster(brain, MemoryModuleType.NEAREST_ATTACKABLE)
                || damageSourceMemoryIsCommonMonster(brain);
    }

    /**
     * A guard that can defend gets its answer solely from specialMcaGuardsStillSuppressPanic, so
     * the other panic switches do not apply to it.
     */
    private static boolean shouldSuppressPanicFor(VillagerEntityMCA villager) {
        if (McaGuardMonsterDefenseService.canSpecialGuardDefend(villager)) {
            return McaVampirismCompatConfig.specialMcaGuardsStillSuppressPanic();
        }

        return (McaVampirismCompatConfig.suppressSpecialMcaVillagerMonsterPanic() && isSpecialNonPanickingVillager(villager))
                || (McaVampirismCompatConfig.suppressMcaVampireVillagerZombiePanic() && isMcaVampireVillager(villager));
    }

    /**
     * Only AVOID_TARGET is erased, so the guard stops fleeing while its hostile, hurt-by and
     * attack memories remain for defense behaviour.
     */
    private static boolean suppressSpecialGuardPanicWithoutClearingDefenseTargets(VillagerEntityMCA villager) {
        Brain<?> brain = villager.getBrain();
        boolean cleared = eraseMemoryIfPresent(brain, MemoryModuleType.AVOID_TARGET);
        if (cleared && villager.tickCount % 20 == 0) {
            McaVampirismCompat.verboseAiLog("[GUARD-DEFENSE] blocked panic but allowed defense villager={}",
                    villager.getUUID());
        }
        return cleared;
    }

    /**
     * Returns true on the first pass of a non-empty result list; only Mob instances passing
     * isHostileMonster count.
     */
    private static boolean hasNearbyCommonMonster(VillagerEntityMCA villager) {
        return !villager.level().getEntitiesOfClass(
                Mob.class,
                villager.getBoundingBox().inflate(FEAR_REACTION_MONSTER_RANGE),
                McaSpecialVillagerMonsterIgnoreService::isHostileMonster
        ).isEmpty();
    }

    /**
     * Erases only when the memory currently holds a hostile monster, reporting whether it did so
     * the caller can accumulate the result.
     */
    private static boolean eraseLivingMemoryIfCommonMonster(Brain<?> brain, MemoryModuleType<? extends LivingEntity> memoryType) {
        if (!livingMemoryIsCommonMonster(brain, memoryType)) {
            return false;
        }
        eraseMemorySafe(brain, memoryType);
        logClearedMemory(memoryType);
        return true;
    }

    /**
     * An absent memory, or one whose type the brain never registered, yields an empty Optional and
     * therefore false.
     */
    private static boolean livingMemoryIsCommonMonster(Brain<?> brain, MemoryModuleType<? extends LivingEntity> memoryType) {
        return getMemorySafe(brain, memoryType).map(McaSpecialVillagerMonsterIgnoreService::isHostileMonster).orElse(false);
    }

    private static boolean eraseDamageSourceMemoryIfCommonMonster(Brain<?> brain) {
        if (!damageSourceMemoryIsCommonMonster(brain)) {
            return false;
        }
        eraseMemorySafe(brain, MemoryModuleType.HURT_BY);
        logClearedMemory(MemoryModuleType.HURT_BY);
        return true;
    }

    /**
     * Registration is checked first so unregistered types return false without touching the
     * memory; a registered but empty memory also returns false.
     */
    private static <T> boolean eraseMemoryIfPresent(Brain<?> brain, MemoryModuleType<T> type) {
        if (!hasRegisteredMemory(brain, type)) {
            return false;
        }

        Optional<T> memory = getMemorySafe(brain, type);
        if (memory.isEmpty()) {
            return false;
        }
        eraseMemorySafe(brain, type);
        logClearedMemory(type);
        return true;
    }

    /**
     * HURT_BY holds a DamageSource; a source with no causing entity maps to an empty Optional and
     * so counts as not a monster.
     */
    private static boolean damageSourceMemoryIsCommonMonster(Brain<?> brain) {
        return getMemorySafe(brain, MemoryModuleType.HURT_BY)
                .map(DamageSource::getEntity)
                .map(McaSpecialVillagerMonsterIgnoreService::isHostileMonster)
                .orElse(false);
    }

    /**
     * Brain.getMemory throws IllegalStateException for memory types the brain was not built with;
     * that exception is the only signal used for registration.
     */
    private static boolean hasRegisteredMemory(Brain<?> brain, MemoryModuleType<?> type) {
        try {
            brain.getMemory(type);
            return true;
        } catch (IllegalStateException exception) {
            logUnregisteredMemory(type);
            return false;
        }
    }

    /**
     * Converts the unregistered-type exception into an empty Optional so callers can treat
     * "unregistered" and "not set" alike.
     */
    private static <T> Optional<T> getMemorySafe(Brain<?> brain, MemoryModuleType<T> type) {
        try {
            return brain.getMemory(type);
        } catch (IllegalStateException exception) {
            logUnregisteredMemory(type);
            return Optional.empty();
        }
    }

    /**
     * Checks registration before erasing and still catches the same exception, so an unregistered
     * type is skipped and logged instead of propagating.
     */
    private static void eraseMemorySafe(Brain<?> brain, MemoryModuleType<?> type) {
        if (!hasRegisteredMemory(brain, type)) {
            return;
        }
        try {
            brain.eraseMemory(type);
        } catch (IllegalStateException exception) {
            logUnregisteredMemory(type);
        }
    }

    private static void logUnregisteredMemory(MemoryModuleType<?> type) {
        String key = memoryId(type);
        if (LOGGED_UNREGISTERED_MEMORIES.add(key)) {
            McaVampirismCompat.debugLog("[MONSTER-IGNORE] memory skipped unregistered type={}", key);
        }
    }

    private static void logClearedMemory(MemoryModuleType<?> type) {
        String key = memoryId(type);
        if (LOGGED_CLEARED_MEMORIES.add(key)) {
            McaVampirismCompat.debugLog("[MONSTER-IGNORE] memory cleared type={} reason=COMMON_MONSTER", key);
        }
    }

    /**
     * Uses the registry key when the type is registered, falling back to the object's string form
     * so the log keys are never null.
     */
    private static String memoryId(MemoryModuleType<?> type) {
        ResourceLocation key = BuiltInRegistries.MEMORY_MODULE_TYPE.getKey(type);
        return key == null ? String.valueOf(type) : key.toString();
    }

    /**
     * Non-MCA entities are always NONE. HUMAN_INFECTED becomes MCA_INFECTED only when the config
     * switch is on, so infected villagers are otherwise treated like normal humans.
     */
    private static SpecialVillagerType specialVillagerType(Entity entity) {
        if (entity instanceof VillagerEntityMCA villager) {
            return switch (McaSpecialVillagerClassifier.classify(villager)) {
                case VAMPIRE -> SpecialVillagerType.MCA_VAMPIRE;
                case HUNTER -> SpecialVillagerType.MCA_HUNTER;
                case WEREWOLF -> SpecialVillagerType.MCA_WEREWOLF;
                case DEFENSIVE -> SpecialVillagerType.MCA_DEFENSIVE;
                case CURING_VAMPIRE -> SpecialVillagerType.CURING_VAMPIRE;
                case CURING_WEREWOLF -> SpecialVillagerType.CURING_WEREWOLF;
                case HUMAN_INFECTED -> McaVampirismCompatConfig.infectedMcaVillagersCountAsSpecialForMonsterIgnore()
                        ? SpecialVillagerType.MCA_INFECTED
                        : SpecialVillagerType.NONE;
                case HUMAN_NORMAL, CHILD, UNKNOWN -> SpecialVillagerType.NONE;
            };
        }
        return SpecialVillagerType.NONE;
    }

    /**
     * Returns null for a null brain, a missing field, an unreadable field or a value that is not
     * an Entity, so callers see all failures as "no villager".
     */
    private static Entity getVillagerBrainEntity(Object brain) {
        if (brain == null) {
            return null;
        }
        Field field = getVillagerBrainEntityField(brain.getClass());
        if (field == null) {
            return null;
        }

        try {
            Object value = field.get(brain);
            return value instanceof Entity entity ? entity : null;
        } catch (IllegalAccessException exception) {
            McaVampirismCompat.debugLog("[MONSTER-IGNORE] could not read MCA brain entity error={}", exception.toString());
            return null;
        }
    }

    /**
     * Searches the given class and its superclasses for a declared field named "entity". The
     * resolved flag is set before the search, so the first brain class seen decides the result for
     * every later call, including a cached null.
     */
    private static Field getVillagerBrainEntityField(Class<?> type) {
        if (villagerBrainEntityFieldResolved) {
            return villagerBrainEntityField;
        }

        villagerBrainEntityFieldResolved = true;
        Class<?> current = type;
        while (current != null) {
            try {
                Field field = current.getDeclaredField("entity");
                field.setAccessible(true);
                villagerBrainEntityField = field;
                return field;
            } catch (NoSuchFieldException ignored) {
                current = current.getSuperclass();
            }
        }

        McaVampirismCompat.debugLog("[MONSTER-IGNORE] MCA VillagerBrain entity field not found");
        return null;
    }

    /**
     * PANICKING is read as a static field (get with a null receiver); any value that is not a
     * CDataParameter gives null, and the cast to Boolean is unchecked.
     */
    private static CDataParameter<Boolean> getVillagerBrainPanickingParameter(Object brain) {
        if (brain == null) {
            return null;
        }
        Field field = getVillagerBrainPanickingField(brain.getClass());
        if (field == null) {
            return null;
        }

        try {
            Object value = field.get(null);
            return value instanceof CDataParameter<?> parameter ? (CDataParameter<Boolean>) parameter : null;
        } catch (IllegalAccessException exception) {
            McaVampirismCompat.debugLog("[MONSTER-IGNORE] could not read MCA panic parameter error={}", exception.toString());
            return null;
        }
    }

    /**
     * Same one-time superclass walk as the entity lookup, caching a missing PANICKING field as
     * null permanently.
     */
    private static Field getVillagerBrainPanickingField(Class<?> type) {
        if (villagerBrainPanickingFieldResolved) {
            return villagerBrainPanickingField;
        }

        villagerBrainPanickingFieldResolved = true;
        Class<?> current = type;
        while (current != null) {
            try {
                Field field = current.getDeclaredField("PANICKING");
                field.setAccessible(true);
                villagerBrainPanickingField = field;
                return field;
            } catch (NoSuchFieldException ignored) {
                current = current.getSuperclass();
            }
        }

        McaVampirismCompat.debugLog("[MONSTER-IGNORE] MCA VillagerBrain PANICKING field not found");
        return null;
    }

    /**
     * NONE marks an entity that is not special; the other names appear in logs through
     * specialVillagerTypeName.
     */
    private enum SpecialVillagerType {
        NONE,
        MCA_VAMPIRE,
        MCA_HUNTER,
        MCA_WEREWOLF,
        MCA_DEFENSIVE,
        CURING_VAMPIRE,
        CURING_WEREWOLF,
        MCA_INFECTED
    }
}
