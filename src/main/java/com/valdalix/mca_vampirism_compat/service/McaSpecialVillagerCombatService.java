/*
 * Runs combat for special MCA villagers on the server. Each tick, processCombatTick classifies the
 * villager, drops its target while it is curing, installs faction AI goals once, and checks or
 * clears its current target. On staggered scan ticks it also searches nearby entities for a first
 * or better target. targetDropReason checks general conditions, MCA commands and guard-monster
 * permission before deferring to the per-faction rule object that rulesFor picks. Candidates are
 * ranked by a TargetPriorityScore built from a category, a rule priority and squared distance.
 * Retaliation stores attacker memory in the villager capability, and the melee helpers turn rule
 * damage into a hit.
 */
package com.valdalix.mca_vampirism_compat.service;

import com.valdalix.mca_vampirism_compat.McaVampirismCompat;
import com.valdalix.mca_vampirism_compat.ai.McaHunterAi;
import com.valdalix.mca_vampirism_compat.ai.McaSpecialMeleeAttackGoal;
import com.valdalix.mca_vampirism_compat.ai.McaVampireAi;
import com.valdalix.mca_vampirism_compat.ai.McaWerewolfAi;
import com.valdalix.mca_vampirism_compat.attribute.McaSpecialVillagerAttributeService;
import com.valdalix.mca_vampirism_compat.capability.ModCapabilities;
import com.valdalix.mca_vampirism_compat.config.McaVampirismCompatConfig;
import com.valdalix.mca_vampirism_compat.monster.McaGuardMonsterDefenseService;
import com.valdalix.mca_vampirism_compat.monster.McaSpecialVillagerMonsterIgnoreService;
import com.valdalix.mca_vampirism_compat.service.faction.McaFactionCombatRules;
import com.valdalix.mca_vampirism_compat.service.faction.hunter.McaHunterCombatRules;
import com.valdalix.mca_vampirism_compat.service.faction.vampire.McaVampireCombatRules;
import com.valdalix.mca_vampirism_compat.service.faction.werewolf.McaWerewolfCombatRules;
import com.valdalix.mca_vampirism_compat.util.McaHunterTargetUtil;
import com.valdalix.mca_vampirism_compat.util.McaVampireTargetUtil;
import com.valdalix.mca_vampirism_compat.util.McaWerewolfTargetUtil;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;

public final class McaSpecialVillagerCombatService {
    /**
     * One rule instance per faction, shared by all villagers of that type through rulesFor.
     */
    private static final McaFactionCombatRules VAMPIRE_RULES = new McaVampireCombatRules();
    private static final McaFactionCombatRules HUNTER_RULES = new McaHunterCombatRules();
    private static final McaFactionCombatRules WEREWOLF_RULES = new McaWerewolfCombatRules();
    /**
     * Id of the transient attack-damage modifier that performBoundedNativeHunterAttack adds for
     * one swing and removes in its finally block.
     */
    private static final ResourceLocation HUNTER_NATIVE_ATTACK_DAMAGE_ID =
        ResourceLocation.fromNamespaceAndPath("mca_vamp_compat", "temporary_hunter_native_attack_damage");

    private McaSpecialVillagerCombatService() {
    }

    /**
     * Acts only on the server and only for villagers the classifier calls combat capable. Returns
     * true only when the type's AI class reports that it added goals on this call, so repeat calls
     * on a villager that is already set up return false and log nothing.
     */
    public static boolean registerGoalsIfNeeded(LivingEntity entity) {
        if (entity instanceof VillagerEntityMCA villager && !villager.level().isClientSide && McaSpecialVillagerClassifier.isCombatCapableSpecial(villager)) {
            McaSpecialVillagerType type = McaSpecialVillagerClassifier.classify(villager);
            boolean added = switch (type) {
                case VAMPIRE -> McaVampireAi.registerGoalsIfNeeded(villager);
                case HUNTER -> McaHunterAi.registerGoalsIfNeeded(villager);
                case WEREWOLF -> McaWerewolfAi.registerGoalsIfNeeded(villager);
                case DEFENSIVE -> registerDefensiveGoalsIfNeeded(villager);
                // Non-fighting and transitional types never get goals here.
                case HUMAN_NORMAL, HUMAN_INFECTED, CURING_VAMPIRE, CURING_WEREWOLF, CHILD, UNKNOWN -> false;
            };
            if (added) {
                McaVampirismCompat.debugLog("[SPECIAL-AI] goals registered villager={} villagerType={}", villager.getUUID(), type);
                return true;
            }
        }
        return false;
    }

    /**
     * Takes a Mob so that non-MCA mobs can be passed in and ignored. The target is dropped under
     * its concrete drop reason, or, if there is none but the faction test fails, under the generic
     * INVALID_OR_CURING label.
     */
    public static void clearInvalidTarget(Mob mob) {
        if (!(mob instanceof VillagerEntityMCA villager)) {
            return;
        }
        LivingEntity target = mob.getTarget();
        if (target == null) {
            return;
        }
        McaSpecialVillagerType type = McaSpecialVillagerClassifier.classify(villager);
        String dropReason = targetDropReason(villager, target);
        if (dropReason != null || !isValidTargetFor(type, villager, target)) {
            dropTarget(villager, dropReason == null ? "INVALID_OR_CURING" : dropReason);
        }
    }

    public static void processCombatTick(VillagerEntityMCA villager) {
        if (villager == null || villager.level().isClientSide) {
            return;
        }

        McaSpecialVillagerType type = McaSpecialVillagerClassifier.classify(villager);
        // Curing is checked before the combat-capable test, so a villager in the middle of a cure
        // loses its target whatever its classification.
        if (McaVampireCureService.isCuring(villager)) {
            dropTarget(villager, "CURING");
            return;
        }
        // Other non-fighting types keep whatever target they have; only the two curing types are
        // cleared here.
        if (!McaSpecialVillagerClassifier.isCombatCapableSpecial(villager)) {
            if (type == McaSpecialVillagerType.CURING_VAMPIRE || type == McaSpecialVillagerType.CURING_WEREWOLF) {
                dropTarget(villager, "CURING");
            }
            return;
        }

        // Order matters here: speed and goals are set up before the target is checked, and
        // clearInvalidTarget may null the target that the steps below read.
        McaSpecialVillagerAttributeService.applyMovementSpeedForState(villager);
        registerGoalsIfNeeded(villager);
        clearInvalidTarget(villager);
        // While an MCA command suppresses autonomous targeting, a commanded target is kept unless
        // it has a concrete drop reason. No scan runs in this case, so the villager never picks a
        // target of its own.
        if (McaCommandRespectService.shouldSuppressAutonomousTargeting(villager)) {
            LivingEntity commandedTarget = villager.getTarget();
            if (commandedTarget != null) {
                String dropReason = targetDropReason(villager, commandedTarget);
                if (dropReason != null) {
                    dropTarget(villager, dropReason);
                }
            }
            McaCommandRespectService.logSuppressedAi(villager, "target scan");
            return;
        }

        LivingEntity currentTarget = villager.getTarget();
        if (currentTarget != null) {
            String dropReason = targetDropReason(villager, currentTarget);
            if (dropReason != null) {
                dropTarget(villager, dropReason);
                return;
            }
            // An existing valid target is re-checked only on scan ticks. It is replaced only when
            // the best candidate outranks it with distance ignored, so a closer foe of equal rank
            // does not trigger a switch.
            if (isTargetScanTick(villager)) {
                LivingEntity priorityTarget = findBestTarget(type, villager, followRangeFor(type));
                if (priorityTarget != null && priorityTarget != currentTarget && shouldReplaceCurrentTarget(type, villager, currentTarget, priorityTarget)) {
                    logLowerPrioritySkipped(type, villager, currentTarget, priorityTarget);
                    selectTarget(villager, type, priorityTarget);
                }
            }
            return;
        }

        // A villager without a target scans only on its own staggered tick.
        if (!isTargetScanTick(villager)) {
            return;
        }
        double range = followRangeFor(type);
        LivingEntity target = findBestTarget(type, villager, range);
        if (target == null) {
            return;
        }

        selectTarget(villager, type, target);
    }

    /**
     * Called when the villager is hit. Hostile monsters are ignored unless the guard-monster
     * service lets this villager fight them, and MCA commands can veto retaliation altogether.
     */
    public static void markRetaliation(VillagerEntityMCA villager, LivingEntity attacker, String reason) {
        if (villager == null || attacker == null || villager.level().isClientSide || McaVampireCureService.isCuring(villager)) {
            return;
        }
        boolean guardMonsterAttacker = McaGuardMonsterDefenseService.canSpecialGuardTarget(villager, attacker);
        if (McaSpecialVillagerMonsterIgnoreService.isHostileMonster(attacker) && !guardMonsterAttacker) {
            return;
        }
        if (!McaCommandRespectService.canRetaliateWhileCommanded(villager, attacker)) {
            McaCommandRespectService.logRejectedTarget(villager, attacker);
            return;
        }
        McaSpecialVillagerType type = McaSpecialVillagerClassifier.classify(villager);
        // Guard-monster attackers take a shared path whatever the faction type, using the
        // special-villager memory length.
        if (guardMonsterAttacker) {
            markGuardMonsterRetaliation(villager, attacker);
            McaVampirismCompat.debugLog("[SPECIAL-AI] retaliation marked villager={} villagerType={} attacker={} reason={}",
                villager.getUUID(), type, attacker.getUUID(), reason);
            return;
        }

        switch (type) {
            case VAMPIRE -> markVampireRetaliation(villager, attacker);
            case HUNTER -> McaHunterTargetUtil.markRetaliation(villager, attacker);
            case WEREWOLF -> markWerewolfRetaliation(villager, attacker);
            // Defensive villagers only set the target; unlike the vampire, werewolf and guard
            // branches, they record no retaliation memory here.
            case DEFENSIVE -> {
                if (McaDefensiveVillagerService.isValidDefensiveTarget(villager, attacker)) {
                    villager.setTarget(attacker);
                }
            }
            // Other types return early, so no retaliation is logged for them.
            default -> {
                return;
            }
        }
        McaVampirismCompat.debugLog("[SPECIAL-AI] retaliation marked villager={} villagerType={} attacker={} reason={}",
            villager.getUUID(), type, attacker.getUUID(), reason);
    }

    /**
     * Memory is stored before the validity check, so even an attacker that is currently invalid is
     * remembered for the configured ticks, as adjusted by the command service. isRetaliationTarget
     * later reads this memory to exempt the attacker from the faction-NPC toggle.
     */
    private static void markVampireRetaliation(VillagerEntityMCA villager, LivingEntity attacker) {
        ModCapabilities.get(villager).ifPresent(state ->
            state.markRetaliation(attacker.getUUID(), villager.level().getGameTime(), McaCommandRespectService.retaliationMemoryTicksFor(villager, McaVampirismCompatConfig.retaliationMemoryTicks())));
        if (McaVampireTargetUtil.isValidTarget(villager, attacker)) {
            villager.setTarget(attacker);
        }
    }

    /**
     * Sets the target without further checks, because the caller already confirmed
     * canSpecialGuardTarget.
     */
    private static void markGuardMonsterRetaliation(VillagerEntityMCA villager, LivingEntity attacker) {
        ModCapabilities.get(villager).ifPresent(state ->
                state.markRetaliation(attacker.getUUID(), villager.level().getGameTime(), McaCommandRespectService.retaliationMemoryTicksFor(villager, McaVampirismCompatConfig.specialVillagerRetaliationMemoryTicks())));
        villager.setTarget(attacker);
        McaGuardMonsterDefenseService.logAllowed(villager, attacker, "retaliation monster target");
    }

    /**
     * Same pattern as the vampire path, but with the werewolf memory length and the werewolf
     * target test.
     */
    private static void markWerewolfRetaliation(VillagerEntityMCA villager, LivingEntity attacker) {
        ModCapabilities.get(villager).ifPresent(state ->
            state.markRetaliation(attacker.getUUID(), villager.level().getGameTime(), McaCommandRespectService.retaliationMemoryTicksFor(villager, McaVampirismCompatConfig.werewolfVillagerTargetMemoryTicks())));
        if (McaWerewolfTargetUtil.isValidWerewolfTarget(villager, attacker)) {
            villager.setTarget(attacker);
        }
    }

    /**
     * True only for MCA villagers that the classifier marks as special non-human; any other entity
     * gives false.
     */
    public static boolean isSpecialVillager(Entity entity) {
        return entity instanceof VillagerEntityMCA villager && McaSpecialVillagerClassifier.isSpecialNonHuman(villager);
    }

    /**
     * A vampire never melees a target that McaVampireTargetUtil marks as an infection-bite target.
     * Otherwise the target must have no drop reason and must pass the faction test.
     */
    public static boolean isValidMeleeTarget(VillagerEntityMCA villager, LivingEntity target) {
        McaSpecialVillagerType type = McaSpecialVillagerClassifier.classify(villager);
        if (type == McaSpecialVillagerType.VAMPIRE && target != null && McaVampireTargetUtil.isInfectionBiteTarget(villager, target)) {
            return false;
        }
        return targetDropReason(villager, target) == null && isValidTargetFor(type, villager, target);
    }

    /**
     * Returns null when the target may be kept, otherwise a label for the first check that fails.
     * A guard-allowed monster skips the faction and rule checks and is bound only by chase
     * distance. Faction targets must pass isValidTargetFor, then the rules' own drop reason, then
     * the distance cap. For example, a curing vampire chasing a player gets CURING before any
     * faction check runs.
     */
    public static String targetDropReason(VillagerEntityMCA villager, LivingEntity target) {
        if (villager == null || target == null || target == villager || !target.isAlive()) {
            return "INVALID";
        }
        McaSpecialVillagerType type = McaSpecialVillagerClassifier.classify(villager);
        if (type == McaSpecialVillagerType.CURING_VAMPIRE || type == McaSpecialVillagerType.CURING_WEREWOLF || McaVampireCureService.isCuring(villager)) {
            return "CURING";
        }
        if (type == McaSpecialVillagerType.CHILD || type == McaSpecialVillagerType.HUMAN_NORMAL || type == McaSpecialVillagerType.HUMAN_INFECTED || type == McaSpecialVillagerType.UNKNOWN) {
            return "NOT_COMBAT_CAPABLE";
        }
        boolean guardMonsterTarget = McaGuardMonsterDefenseService.canSpecialGuardTarget(villager, target);
        if (McaSpecialVillagerMonsterIgnoreService.isHostileMonster(target) && !guardMonsterTarget) {
            return "COMMON_MONSTER";
        }
        // Faction NPCs are exempt from the config toggle while the villager is retaliating against
        // them.
        if (isFactionNpcTargetingDisabled(villager, target)) {
            return "NPC_TARGETING_DISABLED";
        }
        if (McaCommandRespectService.shouldDropTargetDueToCommand(villager, target)) {
            return "MCA_COMMAND";
        }
        if (guardMonsterTarget) {
            return isTooFarFromVillager(villager, target) ? "TOO_FAR" : null;
        }
        if (!isValidTargetFor(type, villager, target)) {
            return "FACTION_INVALID";
        }
        McaFactionCombatRules rules = rulesFor(type);
        if (rules != null) {
            String rulesDropReason = rules.targetDropReason(villager, target);
            if (rulesDropReason != null) {
                return rulesDropReason;
            }
        }
        if (isTooFarFromVillager(villager, target)) {
            return "TOO_FAR";
        }
        return null;
    }

    /**
     * Does nothing when there is no target. Navigation is stopped for every reason except
     * MCA_COMMAND, where the command service decides, so a commanded villager can keep its current
     * path after its target is cleared.
     */
    public static void dropTarget(VillagerEntityMCA villager, String reason) {
        if (villager == null || villager.getTarget() == null) {
            return;
        }
        LivingEntity target = villager.getTarget();
        villager.setTarget(null);
        boolean stopNavigation = !"MCA_COMMAND".equals(reason)
            || McaCommandRespectService.shouldStopNavigationWhenClearingTarget(villager);
        if (stopNavigation) {
            villager.getNavigation().stop();
        }
        if ("MCA_COMMAND".equals(reason)) {
            McaCommandRespectService.logClearedTarget(villager, target, stopNavigation);
        }
        McaVampirismCompat.debugLog("[SPECIAL-AI] target dropped villager={} villagerType={} target={} reason={}",
            villager.getUUID(), McaSpecialVillagerClassifier.classify(villager), target == null ? null : target.getUUID(), reason);
    }

    /**
     * The configured per-faction cooldown, floored by the special-villager cooldown. For example,
     * a hunter configured at 10 with the special value at 20 gets 20, and a werewolf at 30 gets
     * 30. Non-fighting types start at 20 and are floored the same way.
     */
    public static int attackCooldownFor(McaSpecialVillagerType type) {
        int configured = switch (type) {
            case VAMPIRE -> McaVampirismCompatConfig.specialVillagerAttackCooldownTicks();
            case HUNTER, DEFENSIVE -> McaVampirismCompatConfig.hunterVillagerAttackCooldownTicks();
            case WEREWOLF -> McaVampirismCompatConfig.werewolfVillagerAttackCooldownTicks();
            case HUMAN_NORMAL, HUMAN_INFECTED, CURING_VAMPIRE, CURING_WEREWOLF, CHILD, UNKNOWN -> 20;
        };
        return Math.max(configured, McaVampirismCompatConfig.specialVillagerAttackCooldownTicks());
    }

    /**
     * The rules receive null as the villager, so the damage depends only on type; types without
     * rules deal 0.
     */
    public static float attackDamageFor(McaSpecialVillagerType type) {
        McaFactionCombatRules rules = rulesFor(type);
        return rules == null ? 0.0F : rules.attackDamage(null);
    }

    /**
     * Returns whether the hit landed. Vampires use the entity's own attack, and hunters use the
     * native attack with damage pinned to the rule value. Other types call hurt directly, which is
     * skipped and gives false when the damage is not positive.
     */
    public static boolean performMeleeAttack(PathfinderMob attacker, LivingEntity target, McaSpecialVillagerType type) {
        if (attacker == null || target == null || target.level().isClientSide) {
            return false;
        }
        if (type == McaSpecialVillagerType.VAMPIRE) {
            return attacker.doHurtTarget(target);
        }
        float damage = attackDamageFor(type);
        if (type == McaSpecialVillagerType.HUNTER) {
            return performBoundedNativeHunterAttack(attacker, target, damage);
        }
        return damage > 0.0F && target.hurt(attacker.damageSources().mobAttack(attacker), damage);
    }

    /**
     * Temporarily shifts the attacker's attack-damage attribute so that the native doHurtTarget
     * uses the rule damage, then restores the attribute. When the attribute is absent, it falls
     * back to a plain hurt call.
     */
    private static boolean performBoundedNativeHunterAttack(PathfinderMob attacker, LivingEntity target, float damage) {
        if (damage <= 0.0F) {
            return false;
        }
        AttributeInstance attackDamage = attacker.getAttribute(Attributes.ATTACK_DAMAGE);
        if (attackDamage == null) {
            return target.hurt(attacker.damageSources().mobAttack(attacker), damage);
        }
        // Any modifier already under this id is removed first, because the attribute instance
        // rejects a second modifier with the same id. It is saved so the finally block can put it
        // back.
        AttributeModifier previous = attackDamage.getModifier(HUNTER_NATIVE_ATTACK_DAMAGE_ID);
        if (previous != null) {
            attackDamage.removeModifier(HUNTER_NATIVE_ATTACK_DAMAGE_ID);
        }
        // The offset is computed after that removal. With a value of 3 and damage of 7 the
        // modifier is +4, so, when no multiplying modifiers apply, the attribute reads 7 during
        // the swing.
        attackDamage.addTransientModifier(new AttributeModifier(
                HUNTER_NATIVE_ATTACK_DAMAGE_ID,
                damage - attackDamage.getValue(),
                AttributeModifier.Operation.ADD_VALUE
        ));
        try {
            // Swings the villager's dominant hand so the animation matches the hand it uses.
            InteractionHand hand = attacker instanceof VillagerEntityMCA villager ? villager.getDominantHand() : InteractionHand.MAIN_HAND;
            attacker.swing(hand);
            return attacker.doHurtTarget(target);
        } finally {
            // Runs even if the attack throws, so the temporary offset never outlives this call.
            attackDamage.removeModifier(HUNTER_NATIVE_ATTACK_DAMAGE_ID);
            if (previous != null) {
                attackDamage.addTransientModifier(previous);
            }
        }
    }

    /**
     * Adds the melee goal once per villager, guarded by a capability flag. When the capability is
     * absent, nothing is added and false is returned.
     */
    private static boolean registerDefensiveGoalsIfNeeded(VillagerEntityMCA villager) {
        PathfinderMob mob = villager;
        return ModCapabilities.get(villager).map(state -> {
            if (state.areDefensiveGoalsAdded()) {
                return false;
            }
            mob.goalSelector.addGoal(5, new McaSpecialMeleeAttackGoal(mob));
            state.markDefensiveGoalsAdded();
            McaVampirismCompat.debugLog("[SPECIAL-AI] defensive goals added villager={}", villager.getUUID());
            return true;
        }).orElse(false);
    }

    /**
     * The relationship policy is checked before the null and liveness checks, so it receives the
     * raw target. Hostile monsters are valid only through guard-monster permission. Everything
     * else goes to the faction rules, and types without rules accept nothing.
     */
    private static boolean isValidTargetFor(McaSpecialVillagerType type, VillagerEntityMCA villager, LivingEntity target) {
        if (McaRelationshipCombatPolicy.blocksAutomaticAttack(villager, target)) {
            return false;
        }
        if (target == null || target == villager || !target.isAlive()) {
            return false;
        }
        if (McaSpecialVillagerMonsterIgnoreService.isHostileMonster(target)) {
            return McaGuardMonsterDefenseService.canSpecialGuardTarget(villager, target);
        }
        McaFactionCombatRules rules = rulesFor(type);
        return rules != null && rules.canTarget(villager, target);
    }

    /**
     * Searches a box widened by range horizontally and by 4 blocks vertically, filtered by
     * isAutomaticTargetCandidate. It keeps the candidate whose score isPreferredOver the best so
     * far, and the first candidate is compared against a null best score. Returns null when
     * nothing qualifies.
     */
    private static LivingEntity findBestTarget(McaSpecialVillagerType type, VillagerEntityMCA villager, double range) {
        LivingEntity bestTarget = null;
        TargetPriorityScore bestScore = null;
        for (LivingEntity candidate : villager.level().getEntitiesOfClass(
            LivingEntity.class,
            villager.getBoundingBox().inflate(range, 4.0D, range),
            target -> isAutomaticTargetCandidate(type, villager, target))) {
            TargetPriorityScore score = targetPriorityScore(type, villager, candidate);
            if (score.isPreferredOver(bestScore)) {
                bestTarget = candidate;
                bestScore = score;
            }
        }
        return bestTarget;
    }

    /**
     * Distance is ignored, so the current target is kept unless the candidate outranks it on the
     * other parts of the score.
     */
    private static boolean shouldReplaceCurrentTarget(McaSpecialVillagerType type, VillagerEntityMCA villager,
                                                      LivingEntity currentTarget, LivingEntity candidateTarget) {
        TargetPriorityScore current = targetPriorityScore(type, villager, currentTarget);
        TargetPriorityScore candidate = targetPriorityScore(type, villager, candidateTarget);
        return candidate.outranksIgnoringDistance(current);
    }

    /**
     * Filter for scans: the candidate must pass the faction test and the faction-NPC toggle. The
     * rejection log fires only when tickCount is a multiple of 40, so per-candidate scans do not
     * flood it.
     */
    private static boolean isAutomaticTargetCandidate(McaSpecialVillagerType type, VillagerEntityMCA villager, LivingEntity target) {
        if (!isValidTargetFor(type, villager, target)) {
            return false;
        }
        if (!isFactionNpcTargetingDisabled(villager, target)) {
            return true;
        }
        if (villager.tickCount % 40 == 0) {
            McaVampirismCompat.verboseAiLog(
                "[SPECIAL-AI] target rejected villager={} target={} targetType={} reason=NPC_TARGETING_DISABLED",
                villager.getUUID(),
                target.getUUID(),
                targetTypeFor(target)
            );
        }
        return false;
    }

    /**
     * Marks rival special villagers. Vampires rank hunters and werewolves here, hunters and
     * defensive villagers rank vampires and werewolves, and werewolves rank vampires and hunters.
     * The target must also pass isValidTargetFor.
     */
    private static boolean isMcaSpecialPriorityTarget(McaSpecialVillagerType type, VillagerEntityMCA villager, LivingEntity target) {
        if (!(target instanceof VillagerEntityMCA targetVillager) || !isValidTargetFor(type, villager, target)) {
            return false;
        }
        McaSpecialVillagerType targetType = McaSpecialVillagerClassifier.classify(targetVillager);
        return switch (type) {
            case VAMPIRE -> targetType == McaSpecialVillagerType.HUNTER || targetType == McaSpecialVillagerType.WEREWOLF;
            case HUNTER, DEFENSIVE -> targetType == McaSpecialVillagerType.VAMPIRE || targetType == McaSpecialVillagerType.WEREWOLF;
            case WEREWOLF -> targetType == McaSpecialVillagerType.VAMPIRE || targetType == McaSpecialVillagerType.HUNTER;
            case HUMAN_NORMAL, HUMAN_INFECTED, CURING_VAMPIRE, CURING_WEREWOLF, CHILD, UNKNOWN -> false;
        };
    }

    /**
     * Staggers scans by entity id. For example, an interval of 20 and an id of 45 give floorMod 5,
     * so this villager scans at game times 5, 25, 45 and so on. floorMod keeps negative ids in
     * range, and the max guards against a zero or negative config.
     */
    private static boolean isTargetScanTick(VillagerEntityMCA villager) {
        long gameTime = villager.level().getGameTime();
        int interval = Math.max(1, McaVampirismCompatConfig.specialVillagerTargetScanIntervalTicks());
        return gameTime % interval == Math.floorMod(villager.getId(), interval);
    }

    /**
     * Guard-allowed monsters take the guard service's fixed priority; otherwise the rules decide,
     * with 100 when a type has no rules.
     */
    private static int priorityFor(McaSpecialVillagerType type, VillagerEntityMCA villager, LivingEntity target) {
        if (McaGuardMonsterDefenseService.canSpecialGuardTarget(villager, target)) {
            return McaGuardMonsterDefenseService.targetPriority();
        }
        McaFactionCombatRules rules = rulesFor(type);
        return rules == null ? 100 : rules.targetPriority(villager, target);
    }

    /**
     * The reason object only feeds logs, through the score.
     */
    private static Object targetReasonFor(McaSpecialVillagerType type, VillagerEntityMCA villager, LivingEntity target) {
        if (McaGuardMonsterDefenseService.canSpecialGuardTarget(villager, target)) {
            return McaGuardMonsterDefenseService.targetReason();
        }
        McaFactionCombatRules rules = rulesFor(type);
        return rules == null ? "NONE" : rules.targetReason(villager, target);
    }

    private static void selectTarget(VillagerEntityMCA villager, McaSpecialVillagerType type, LivingEntity target) {
        villager.setTarget(target);
        TargetPriorityScore score = targetPriorityScore(type, villager, target);
        McaVampirismCompat.debugLog("[SPECIAL-AI] target selected villager={} villagerType={} target={} targetType={} reason={} priority={} score={}",
            villager.getUUID(), type, target.getUUID(), score.targetType(), score.reason(), priorityLabelFor(score), score.logScore());
    }

    /**
     * Logs MCA_TARGET_AVAILABLE when the new target is a rival special villager (category 0)
     * replacing one of a higher category number, and HIGHER_PRIORITY_TARGET_AVAILABLE otherwise.
     */
    private static void logLowerPrioritySkipped(McaSpecialVillagerType type, VillagerEntityMCA villager,
                                                LivingEntity skippedTarget, LivingEntity selectedTarget) {
        TargetPriorityScore skipped = targetPriorityScore(type, villager, skippedTarget);
        TargetPriorityScore selected = targetPriorityScore(type, villager, selectedTarget);
        McaVampirismCompat.debugLog("[SPECIAL-AI] lower priority target skipped villager={} skippedTarget={} skippedType={} selectedTarget={} selectedType={} reason={}",
            villager.getUUID(), skippedTarget == null ? null : skippedTarget.getUUID(), skipped.targetType(),
            selectedTarget == null ? null : selectedTarget.getUUID(), selected.targetType(),
            selected.categoryPriority() == 0 && skipped.categoryPriority() > 0 ? "MCA_TARGET_AVAILABLE" : "HIGHER_PRIORITY_TARGET_AVAILABLE");
    }

    /**
     * Builds the ranking record from category, rule priority and squared distance, plus reason and
     * type labels that only feed logs.
     */
    private static TargetPriorityScore targetPriorityScore(McaSpecialVillagerType type, VillagerEntityMCA villager, LivingEntity target) {
        Object reason = targetReasonLabel(type, villager, target);
        String targetType = targetTypeFor(target);
        return new TargetPriorityScore(
            targetCategoryPriority(type, villager, target),
            priorityFor(type, villager, target),
            villager.distanceToSqr(target),
            reason,
            targetType
        );
    }

    /**
     * Rival special villagers are labelled by their type instead of by the rules' reason.
     */
    private static Object targetReasonLabel(McaSpecialVillagerType type, VillagerEntityMCA villager, LivingEntity target) {
        return isMcaSpecialPriorityTarget(type, villager, target)
            ? targetTypeFor(target)
            : targetReasonFor(type, villager, target);
    }

    /**
     * Category 0 is a rival special villager, 1 is a player, 2 is any other living target, and 3
     * applies only to null.
     */
    private static int targetCategoryPriority(McaSpecialVillagerType type, VillagerEntityMCA villager, LivingEntity target) {
        if (isMcaSpecialPriorityTarget(type, villager, target)) {
            return 0;
        }
        if (target instanceof Player) {
            return 1;
        }
        if (McaGuardMonsterDefenseService.canSpecialGuardTarget(villager, target)) {
            return 2;
        }
        if (target instanceof VillagerEntityMCA) {
            return 2;
        }
        return target == null ? 3 : 2;
    }

    private static String priorityLabelFor(TargetPriorityScore score) {
        return switch (score.categoryPriority()) {
            case 0 -> "MCA_SPECIAL";
            case 1 -> "PLAYER";
            case 2 -> "NPC";
            default -> "OTHER";
        };
    }

    /**
     * Label for logs. Players carry their effective faction, and faction NPCs are tested after the
     * hostile-monster check, so a hostile monster that is also in a faction is labelled
     * COMMON_HOSTILE_MONSTER.
     */
    private static String targetTypeFor(LivingEntity target) {
        if (target instanceof VillagerEntityMCA villager) {
            return switch (McaSpecialVillagerClassifier.classify(villager)) {
                case VAMPIRE -> "MCA_VAMPIRE";
                case HUNTER, DEFENSIVE -> "MCA_HUNTER";
                case WEREWOLF -> "MCA_WEREWOLF";
                case HUMAN_NORMAL, HUMAN_INFECTED, CHILD, UNKNOWN -> "MCA_HUMAN";
                case CURING_VAMPIRE -> "MCA_CURING_VAMPIRE";
                case CURING_WEREWOLF -> "MCA_CURING_WEREWOLF";
            };
        }
        if (target instanceof Player player) {
            return "PLAYER_" + McaVampireFactionService.classifyPlayerContext(player).effectiveFaction().name();
        }
        if (McaSpecialVillagerMonsterIgnoreService.isHostileMonster(target)) {
            return "COMMON_HOSTILE_MONSTER";
        }
        if (McaVampireFactionService.isVampire(target)) {
            return "NPC_VAMPIRE";
        }
        if (McaVampireFactionService.isHunter(target)) {
            return "NPC_HUNTER";
        }
        if (McaVampireFactionService.isWerewolf(target)) {
            return "NPC_WEREWOLF";
        }
        return target == null ? "UNKNOWN" : target.getType().toString();
    }

    /**
     * The rules receive null, so range depends only on type; types without rules get a range of 0.
     */
    private static double followRangeFor(McaSpecialVillagerType type) {
        McaFactionCombatRules rules = rulesFor(type);
        return rules == null ? 0.0D : rules.followRange(null);
    }

    /**
     * Compares squared distances, which avoids a square root, and a cap of 0 or less disables the
     * limit. For example, a cap of 32 allows up to 1024 squared blocks. Casting to double before
     * multiplying prevents int overflow for large caps.
     */
    private static boolean isTooFarFromVillager(VillagerEntityMCA villager, LivingEntity target) {
        int maxDistance = McaVampirismCompatConfig.specialVillagerMaxChaseDistance();
        return maxDistance > 0 && villager.distanceToSqr(target) > (double) maxDistance * (double) maxDistance;
    }

    /**
     * True only when the config turns off faction-NPC targeting, the target is a faction entity
     * that is neither a player nor an MCA villager, and the villager is not currently retaliating
     * against it.
     */
    private static boolean isFactionNpcTargetingDisabled(VillagerEntityMCA villager, LivingEntity target) {
        return !McaVampirismCompatConfig.specialVillagersTargetFactionNpcs()
            && isFactionNpcOrMob(target)
            && !isRetaliationTarget(villager, target);
    }

    private static boolean isFactionNpcOrMob(LivingEntity target) {
        return target != null
            && !(target instanceof Player)
            && !(target instanceof VillagerEntityMCA)
            && (McaVampireFactionService.isVampire(target)
            || McaVampireFactionService.isHunter(target)
            || McaVampireFactionService.isWerewolf(target));
    }

    /**
     * Reads retaliation memory from the capability at the current game time; a missing capability
     * counts as not retaliating.
     */
    private static boolean isRetaliationTarget(VillagerEntityMCA villager, LivingEntity target) {
        if (villager == null || target == null) {
            return false;
        }
        long gameTime = villager.level().getGameTime();
        return ModCapabilities.get(villager).map(state -> state.isRetaliatingAgainst(target.getUUID(), gameTime)).orElse(false);
    }

    /**
     * DEFENSIVE villagers share the hunter rules. Every non-fighting type maps to null, which
     * callers treat as zero damage, zero range, priority 100 and no valid targets.
     */
    private static McaFactionCombatRules rulesFor(McaSpecialVillagerType type) {
        return switch (type) {
            case VAMPIRE -> VAMPIRE_RULES;
            case HUNTER -> HUNTER_RULES;
            case WEREWOLF -> WEREWOLF_RULES;
            case DEFENSIVE -> HUNTER_RULES;
            case HUMAN_NORMAL, HUMAN_INFECTED, CURING_VAMPIRE, CURING_WEREWOLF, CHILD, UNKNOWN -> null;
        };
    }
}
