/*
 * Decides whether an MCA hunter villager should attack a given entity, and whether it should drop
 * a target it is already chasing. targetReason runs an ordered chain of checks: relationship
 * blocks and the hunter's own fitness first, then protected retaliation, then the target
 * villager's state, then the defensive-mode and retaliation rules, then players, werewolves and
 * vampire mobs. It returns the first TargetReason that matches. markRetaliation writes retaliation
 * memory into the hunter's mod capability, and isRetaliatingAgainst reads it back, so a recent hit
 * can unlock targets that would otherwise be skipped. targetDropReason is a separate check that
 * reports why a current chase should end.
 */
package com.valdalix.mca_vampirism_compat.util;

import com.valdalix.mca_vampirism_compat.capability.ModCapabilities;
import com.valdalix.mca_vampirism_compat.config.McaVampirismCompatConfig;
import com.valdalix.mca_vampirism_compat.faction.PlayerFaction;
import com.valdalix.mca_vampirism_compat.faction.PlayerFactionContext;
import com.valdalix.mca_vampirism_compat.service.McaCommandRespectService;
import com.valdalix.mca_vampirism_compat.service.McaHunterAlignmentService;
import com.valdalix.mca_vampirism_compat.service.McaRelationshipCombatPolicy;
import com.valdalix.mca_vampirism_compat.service.McaVampireCureService;
import com.valdalix.mca_vampirism_compat.service.McaVampireFactionService;
import com.valdalix.mca_vampirism_compat.service.McaVampireStateService;
import com.valdalix.mca_vampirism_compat.service.McaVillageFactionControlService;
import com.valdalix.mca_vampirism_compat.service.McaWerewolfStateService;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.conczin.mca.entity.ai.relationship.AgeState;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public final class McaHunterTargetUtil {
    private McaHunterTargetUtil() {
    }

    /**
     * True for every reason except NONE, so this follows the same order of checks as targetReason.
     */
    public static boolean isValidHunterTarget(VillagerEntityMCA hunter, LivingEntity target) {
        return targetReason(hunter, target) != TargetReason.NONE;
    }

    /**
     * The first check that returns wins. A relationship block therefore beats everything, and
     * protected retaliation is returned before the curing, age and hunter-alignment checks on the
     * target are reached.
     */
    public static TargetReason targetReason(VillagerEntityMCA hunter, LivingEntity target) {
        if (McaRelationshipCombatPolicy.blocksAutomaticAttack(hunter, target)) {
            return TargetReason.NONE;
        }

        // canHunterFight also rejects a null hunter, so the hunter is not dereferenced below when
        // it is null.
        if (!canHunterFight(hunter) || target == null || target == hunter || !target.isAlive()) {
            return TargetReason.NONE;
        }

        if (McaRelationshipCombatPolicy.protectedRetaliation(hunter, target)) {
            return TargetReason.PROTECTED_AGGRESSOR;
        }

        if (target instanceof VillagerEntityMCA targetVillager) {
            if (McaVampireCureService.isCuring(targetVillager)) {
                return TargetReason.NONE;
            }
            // Non-adult MCA villagers are never targeted here, even when they are vampires or
            // werewolves.
            if (targetVillager.getAgeState() != AgeState.ADULT) {
                return TargetReason.NONE;
            }
            // A vampire MCA villager returns here in both outcomes, so it never reaches the
            // config-gated isVampireTarget check further down.
            if (McaVampireStateService.isVampire(targetVillager)) {
                return canHunterAttackMcaVampireVillager(hunter, targetVillager)
                        ? TargetReason.MCA_VAMPIRE_VILLAGER
                        : TargetReason.NONE;
            }
            // Werewolf MCA villagers are targeted with no config switch and no retaliation
            // requirement.
            if (McaWerewolfStateService.isWerewolf(targetVillager)) {
                return TargetReason.MCA_WEREWOLF_VILLAGER;
            }
            // Hunters never pick other hunters: MCA hunter villagers are excluded here, and any
            // entity the faction service calls a hunter is excluded just below.
            if (McaHunterAlignmentService.isMcaHunterVillager(targetVillager)) {
                return TargetReason.NONE;
            }
        }

        if (McaVampireFactionService.isHunter(target)) {
            return TargetReason.NONE;
        }

        // Computed once and reused by three checks: the defensive-only gate, the aggressor
        // preference, and the disguise override for vampire players.
        boolean retaliation = isRetaliatingAgainst(hunter, target);
        // With the defensive-only option on, a hunter that is neither defensive nor
        // village-aligned attacks only entities it is currently retaliating against.
        if (McaVampirismCompatConfig.hunterVillagersAttackOnlyWhileDefensive()
                && !McaHunterAlignmentService.isDefensiveHunter(hunter)
                && !McaHunterAlignmentService.isVillageHunter(hunter)
                && !retaliation) {
            return TargetReason.NONE;
        }

        // A retaliated vampire or transformed werewolf is reported as RECENT_VAMPIRE_AGGRESSOR
        // ahead of its more specific reason. With the preference off, the same target falls
        // through to VAMPIRE_PLAYER, TRANSFORMED_WEREWOLF or VAMPIRE_MOB.
        if (retaliation && McaVampirismCompatConfig.hunterVillagerPreferRecentVampireAggressors() && isRecentAggressorTarget(target)) {
            return TargetReason.RECENT_VAMPIRE_AGGRESSOR;
        }

        // Players always return inside this block, so the mob-only checks below are never reached
        // for them.
        if (target instanceof Player player) {
            if (isVampirePlayerTarget(hunter, player, retaliation)) {
                return TargetReason.VAMPIRE_PLAYER;
            }
            return isTransformedWerewolfTarget(player) ? TargetReason.TRANSFORMED_WEREWOLF : TargetReason.NONE;
        }

        if (isTransformedWerewolfTarget(target)) {
            return TargetReason.TRANSFORMED_WEREWOLF;
        }
        if (isVampireTarget(target)) {
            return TargetReason.VAMPIRE_MOB;
        }
        return TargetReason.NONE;
    }

    /**
     * Players are excluded outright. An MCA villager additionally needs the villager-specific
     * toggle, while any other entity needs only the vampire-faction test.
     */
    public static boolean isVampireTarget(LivingEntity target) {
        if (!McaVampirismCompatConfig.hunterVillagersAttackVampireMobs() || target instanceof Player) {
            return false;
        }
        if (target instanceof VillagerEntityMCA villager) {
            return McaVampirismCompatConfig.hunterVillagersAttackMcaVampireVillagers()
                    && McaVampireStateService.isVampire(villager);
        }
        return McaVampireFactionService.isVampire(target);
    }

    /**
     * All three must hold: the config switch is on, the target is in the werewolf faction, and it
     * is currently transformed.
     */
    public static boolean isTransformedWerewolfTarget(LivingEntity target) {
        return McaVampirismCompatConfig.hunterVillagersAttackTransformedWerewolves()
                && McaVampireFactionService.isWerewolf(target)
                && McaVampireFactionService.isTransformedWerewolf(target);
    }

    /**
     * Checks only the pair itself, not whether the hunter is able to fight; targetReason has
     * already run canHunterFight before it calls this.
     */
    public static boolean canHunterAttackMcaVampireVillager(VillagerEntityMCA hunter, VillagerEntityMCA target) {
        return hunter != target
                && target.getAgeState() == AgeState.ADULT
                && McaVampireStateService.isVampire(target);
    }

    public static boolean canHunterAttackVampirePlayer(ServerPlayer player) {
        return canHunterAttackVampirePlayer((Player) player);
    }

    /**
     * A disguised vampire player is rejected unless the config ignores disguises. Unlike
     * isVampirePlayerTarget, retaliation does not override the disguise here.
     */
    public static boolean canHunterAttackVampirePlayer(Player player) {
        if (player == null || !McaVampirismCompatConfig.hunterVillagersAttackVampirePlayers()) {
            return false;
        }
        if (McaVampireFactionService.classifyPlayer(player) != PlayerFaction.VAMPIRE) {
            return false;
        }
        PlayerFactionContext context = McaVampireFactionService.classifyPlayerContext(player);
        return !context.vampireDisguised() || McaVampirismCompatConfig.hunterVillagersIgnoreVampireDisguise();
    }

    /**
     * Runs only on the server. An attacker rejected by the command-respect rules is logged and not
     * remembered at all.
     */
    public static void markRetaliation(VillagerEntityMCA hunter, LivingEntity attacker) {
        if (hunter == null || attacker == null || hunter.level().isClientSide) {
            return;
        }
        if (!McaCommandRespectService.canRetaliateWhileCommanded(hunter, attacker)) {
            McaCommandRespectService.logRejectedTarget(hunter, attacker);
            return;
        }
        // Stores the attacker's UUID with the current game time and a memory length the
        // command-respect service may adjust. A hunter without the capability records nothing, so
        // later retaliation checks stay false.
        ModCapabilities.get(hunter).ifPresent(state -> state.markRetaliation(
                attacker.getUUID(),
                hunter.level().getGameTime(),
                McaCommandRespectService.retaliationMemoryTicksFor(hunter, McaVampirismCompatConfig.hunterVillagerRetaliationMemoryTicks())
        ));
        // This runs after the memory is written so that the validity check already sees the fresh
        // retaliation. That lets the defensive-only gate and the disguise override pass for this
        // attacker.
        if (isValidHunterTarget(hunter, attacker)) {
            hunter.setTarget(attacker);
        }
    }

    /**
     * Checks the village radius, then the home radius, then an undetected disguise, and reports
     * the first that applies. It does not re-run targetReason.
     */
    public static DropReason targetDropReason(VillagerEntityMCA hunter, LivingEntity target) {
        if (hunter == null || target == null) {
            return DropReason.INVALID;
        }
        if (isTooFarFromHunterVillage(hunter, target)) {
            return DropReason.TOO_FAR_FROM_VILLAGE;
        }
        if (isTooFarFromHome(hunter, target)) {
            return DropReason.TOO_FAR_FROM_HOME;
        }
        // Matches the rule in isVampirePlayerTarget: a disguised vampire player is dropped unless
        // disguises are ignored or the hunter is retaliating against that player.
        if (target instanceof Player player
                && McaVampireFactionService.classifyPlayer(player) == PlayerFaction.VAMPIRE
                && McaVampireFactionService.classifyPlayerContext(player).vampireDisguised()
                && !McaVampirismCompatConfig.hunterVillagersIgnoreVampireDisguise()
                && !isRetaliatingAgainst(hunter, target)) {
            return DropReason.DISGUISE_NOT_DETECTED;
        }
        return DropReason.NONE;
    }

    /**
     * Client-side copies, dead hunters, non-adults and villagers that are not combat hunters never
     * fight.
     */
    private static boolean canHunterFight(VillagerEntityMCA hunter) {
        return hunter != null
                && !hunter.level().isClientSide
                && hunter.isAlive()
                && hunter.getAgeState() == AgeState.ADULT
                && McaHunterAlignmentService.isHunterCombatVillager(hunter);
    }

    private static boolean isVampirePlayerTarget(VillagerEntityMCA hunter, Player player, boolean retaliation) {
        if (!McaVampirismCompatConfig.hunterVillagersAttackVampirePlayers()
                || McaVampireFactionService.classifyPlayer(player) != PlayerFaction.VAMPIRE) {
            return false;
        }
        PlayerFactionContext context = McaVampireFactionService.classifyPlayerContext(player);
        return !context.vampireDisguised() || McaVampirismCompatConfig.hunterVillagersIgnoreVampireDisguise() || retaliation;
    }

    /**
     * A hunter without the capability is treated as not retaliating.
     */
    private static boolean isRetaliatingAgainst(VillagerEntityMCA hunter, LivingEntity target) {
        long gameTime = hunter.level().getGameTime();
        return ModCapabilities.get(hunter)
                .map(state -> state.isRetaliatingAgainst(target.getUUID(), gameTime))
                .orElse(false);
    }

    private static boolean isRecentAggressorTarget(LivingEntity target) {
        if (target instanceof Player player) {
            PlayerFaction realFaction = McaVampireFactionService.classifyPlayer(player);
            return realFaction == PlayerFaction.VAMPIRE || realFaction == PlayerFaction.TRANSFORMED_WEREWOLF;
        }
        return McaVampireFactionService.isVampire(target) || McaVampireFactionService.isTransformedWerewolf(target);
    }

    /**
     * A hunter with no village totem is never too far. The squared distance is compared with the
     * squared limit, and the cast to double keeps the product from overflowing int. Example: a
     * limit of 64 gives 4096, and a target 70 blocks from the totem centre gives 4900 > 4096, so
     * it is too far.
     */
    private static boolean isTooFarFromHunterVillage(VillagerEntityMCA hunter, LivingEntity target) {
        int maxDistance = McaVampirismCompatConfig.hunterVillagerMaxChaseDistanceFromVillage();
        return McaVillageFactionControlService.getHunterVillageTotemPos(hunter)
                .map(totemPos -> target.distanceToSqr(Vec3.atCenterOf(totemPos)) > (double) maxDistance * maxDistance)
                .orElse(false);
    }

    /**
     * Applies only when the mob has a home restriction; the same squared comparison is then made
     * against the restriction centre.
     */
    private static boolean isTooFarFromHome(VillagerEntityMCA hunter, LivingEntity target) {
        PathfinderMob mob = hunter;
        if (!mob.hasRestriction()) {
            return false;
        }
        int maxDistance = McaVampirismCompatConfig.hunterVillagerMaxChaseDistanceFromHome();
        BlockPos home = mob.getRestrictCenter();
        return target.distanceToSqr(Vec3.atCenterOf(home)) > (double) maxDistance * maxDistance;
    }

    /**
     * NONE means do not attack; every other value names the rule in targetReason that matched
     * first.
     */
    public enum TargetReason {
        NONE,
        PROTECTED_AGGRESSOR,
        RECENT_VAMPIRE_AGGRESSOR,
        VAMPIRE_PLAYER,
        VAMPIRE_MOB,
        MCA_VAMPIRE_VILLAGER,
        MCA_WEREWOLF_VILLAGER,
        TRANSFORMED_WEREWOLF
    }

    /**
     * NONE means keep the target; INVALID covers a null hunter or target.
     */
    public enum DropReason {
        NONE,
        INVALID,
        TOO_FAR_FROM_VILLAGE,
        TOO_FAR_FROM_HOME,
        DISGUISE_NOT_DETECTED
    }
}
