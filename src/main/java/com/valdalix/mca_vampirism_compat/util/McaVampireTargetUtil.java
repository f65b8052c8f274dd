/*
 * Decides whether a mob the state service counts as an MCA vampire should attack a target, and
 * whether a human-like target qualifies for a nighttime infection bite. isValidTarget runs ordered
 * checks: relationship blocks and curing first, then protected retaliation and the target
 * villager's state, then vampire, hunter and werewolf enemies, then retaliation against
 * human-likes, and finally the bite check. Fellow vampires are excluded except disguised players
 * the vampire is retaliating against. Retaliation memory and bite cooldown come from the
 * attacker's mod capability, while infection state comes from the target's.
 */
package com.valdalix.mca_vampirism_compat.util;

import com.valdalix.mca_vampirism_compat.capability.ModCapabilities;
import com.valdalix.mca_vampirism_compat.config.McaVampirismCompatConfig;
import com.valdalix.mca_vampirism_compat.faction.PlayerFaction;
import com.valdalix.mca_vampirism_compat.service.McaCommandRespectService;
import com.valdalix.mca_vampirism_compat.service.McaHunterAlignmentService;
import com.valdalix.mca_vampirism_compat.service.McaRelationshipCombatPolicy;
import com.valdalix.mca_vampirism_compat.service.McaVampireBiteService;
import com.valdalix.mca_vampirism_compat.service.McaVampireCureService;
import com.valdalix.mca_vampirism_compat.service.McaVampireFactionService;
import com.valdalix.mca_vampirism_compat.service.McaVampireStateService;
import com.valdalix.mca_vampirism_compat.service.McaWerewolfStateService;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.conczin.mca.entity.ai.relationship.AgeState;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;

public final class McaVampireTargetUtil {
    private McaVampireTargetUtil() {
    }

    /**
     * Order matters: protected retaliation returns true before any check on the target's state.
     * Human-like targets that did not strike first are valid only if isInfectionBiteTarget accepts
     * them.
     */
    public static boolean isValidTarget(Mob vampire, LivingEntity target) {
        if (target == null || McaRelationshipCombatPolicy.blocksAutomaticAttack(vampire, target)) {
            return false;
        }

        if (!McaVillagerUtil.isMcaVampire(vampire) || McaVampireCureService.isCuring(vampire)) {
            return false;
        }

        if (target == vampire || !target.isAlive()) {
            return false;
        }

        if (target instanceof VillagerEntityMCA villager && McaVampireCureService.isCuring(villager)) {
            return false;
        }

        if (vampire instanceof VillagerEntityMCA sourceVillager
                && McaRelationshipCombatPolicy.protectedRetaliation(sourceVillager, target)) {
            return true;
        }

        if (target instanceof VillagerEntityMCA targetVillager) {
            // An MCA villager is never a Player, so isDisguisedRetaliationTarget returns false
            // here.
            if (McaVampireStateService.isVampire(targetVillager)) {
                return isDisguisedRetaliationTarget(vampire, target);
            }
            // Werewolf and hunter MCA villagers are attacked without the config switches that gate
            // isHunterTarget and isTransformedWerewolfTarget.
            if (McaWerewolfStateService.isWerewolf(targetVillager)) {
                return true;
            }
            if (McaHunterAlignmentService.isMcaHunterVillager(targetVillager)) {
                return true;
            }
        }

        if (isVampireTarget(target)) {
            return isDisguisedRetaliationTarget(vampire, target);
        }

        if (isHunterTarget(target)) {
            return true;
        }

        if (isTransformedWerewolfTarget(target)) {
            return true;
        }

        // A human-like target is attacked outright only while the vampire is retaliating against
        // it; isInfectionBiteTarget rejects exactly those targets, so the two paths do not
        // overlap.
        if (isRetaliationTarget(vampire, target) && isHumanLikeTarget(target)) {
            return true;
        }

        return isInfectionBiteTarget(vampire, target);
    }

    /**
     * Every gate must pass: the relationship policy allows it, commands do not suppress it, the
     * config switch is on, it is night, the attacker is an uncured vampire, the target is
     * human-like and not being retaliated against, the bite cooldown has elapsed, and the target
     * is eligible.
     */
    public static boolean isInfectionBiteTarget(Mob vampire, LivingEntity target) {
        if (McaRelationshipCombatPolicy.blocksAutomaticAttack(vampire, target)) {
            return false;
        }
        if (vampire instanceof VillagerEntityMCA villager
                && McaCommandRespectService.shouldSuppressAutonomousBiteOrHunt(villager)) {
            return false;
        }
        if (!McaVampirismCompatConfig.vampireVillagersInfectHumansAtNight()) {
            return false;
        }
        if (vampire.level().isDay()) {
            return false;
        }
        if (!McaVillagerUtil.isMcaVampire(vampire) || McaVampireCureService.isCuring(vampire)) {
            return false;
        }
        if (!isHumanLikeTarget(target) || isRetaliationTarget(vampire, target)) {
            return false;
        }
        if (!canAttackerBite(vampire)) {
            return false;
        }
        return canTargetHumanForInfection(target);
    }

    /**
     * An entity without the capability is treated as not retaliating.
     */
    public static boolean isRetaliationTarget(Mob vampire, LivingEntity target) {
        long gameTime = vampire.level().getGameTime();
        return ModCapabilities.get(vampire)
                .map(state -> state.isRetaliatingAgainst(target.getUUID(), gameTime))
                .orElse(false);
    }

    /**
     * Every enemy category is ruled out first, so a target is never both human-like and an enemy.
     * Players count when classified HUMAN or UNKNOWN; non-players count only as MCA villagers or
     * vanilla villagers.
     */
    public static boolean isHumanLikeTarget(LivingEntity target) {
        if (target == null || isVampireTarget(target) || isHunterTarget(target) || isTransformedWerewolfTarget(target)) {
            return false;
        }
        if (target instanceof VillagerEntityMCA villager
                && (McaVampireStateService.isVampire(villager)
                || McaHunterAlignmentService.isMcaHunterVillager(villager)
                || McaWerewolfStateService.isWerewolf(villager))) {
            return false;
        }
        if (target instanceof Player player) {
            PlayerFaction faction = McaVampireFactionService.classifyPlayer(player);
            return faction == PlayerFaction.HUMAN || faction == PlayerFaction.UNKNOWN;
        }
        return McaVillagerUtil.isMcaVillager(target) || target instanceof Villager;
    }

    /**
     * MCA hunter-aligned entities defer to the alignment service's verdict; all other entities use
     * the faction test.
     */
    public static boolean isHunterTarget(LivingEntity target) {
        if (!McaVampirismCompatConfig.vampireVillagersTreatHuntersAsEnemies()) {
            return false;
        }
        if (McaHunterAlignmentService.isMcaHunterAligned(target)) {
            return McaHunterAlignmentService.shouldTreatAsHunterEnemyForVampires(target);
        }
        return McaVampireFactionService.isHunter(target);
    }

    /**
     * Players use the context's transformed flag, whatever attackOnlyTransformedWerewolves says.
     * For non-players, any werewolf qualifies while that option is off.
     */
    public static boolean isTransformedWerewolfTarget(LivingEntity target) {
        if (!McaVampirismCompatConfig.vampireVillagersTreatTransformedWerewolvesAsEnemies()) {
            return false;
        }
        if (target instanceof Player player) {
            return McaVampireFactionService.classifyPlayerContext(player).transformedWerewolf();
        }
        if (!McaVampireFactionService.isWerewolf(target)) {
            return false;
        }
        return !McaVampirismCompatConfig.attackOnlyTransformedWerewolves()
                || McaVampireFactionService.isTransformedWerewolf(target);
    }

    public static boolean isVampireTarget(LivingEntity target) {
        return McaVampireFactionService.isVampire(target);
    }

    /**
     * Rejects targets already carrying sanguinare or bitten recently, and MCA children unless
     * child infection is allowed. A target without the capability counts as eligible, whereas in
     * canAttackerBite a missing capability means no bite.
     */
    private static boolean canTargetHumanForInfection(LivingEntity target) {
        if (target.hasEffect(VampirismEffectCompat.sanguinare()) || McaVampireBiteService.wasRecentlyBitten(target)) {
            return false;
        }
        if (!McaVampirismCompatConfig.allowChildInfection()
                && target instanceof VillagerEntityMCA villager
                && villager.getAgeState() != AgeState.ADULT) {
            return false;
        }
        return ModCapabilities.get(target)
                .map(state -> !state.isInfected() && !state.isConverted())
                .orElse(true);
    }

    private static boolean canAttackerBite(Mob vampire) {
        long gameTime = vampire.level().getGameTime();
        return ModCapabilities.get(vampire)
                .map(state -> state.canBite(gameTime, McaVampirismCompatConfig.biteCooldownTicks()))
                .orElse(false);
    }

    // Fellow vampires are only valid targets when they are disguised players being retaliated against.
    private static boolean isDisguisedRetaliationTarget(Mob vampire, LivingEntity target) {
        return target instanceof Player player
                && isRetaliationTarget(vampire, target)
                && McaVampireFactionService.classifyPlayerContext(player).vampireDisguised();
    }
}
