/*
 * Decides whether an MCA werewolf villager should attack a given living entity and returns why, as
 * a TargetReason where NONE means no attack. targetReason runs a fixed chain of guards:
 * relationship blocks, liveness and the werewolf's own state, protected retaliation,
 * villager-specific cases, the night-only setting, player faction rules and finally Vampirism mob
 * factions. isValidWerewolfTarget is the boolean view of the same chain, and player decisions are
 * sampled into the verbose AI log.
 */
package com.valdalix.mca_vampirism_compat.util;

import com.valdalix.mca_vampirism_compat.McaVampirismCompat;
import com.valdalix.mca_vampirism_compat.capability.ModCapabilities;
import com.valdalix.mca_vampirism_compat.config.McaVampirismCompatConfig;
import com.valdalix.mca_vampirism_compat.faction.PlayerFaction;
import com.valdalix.mca_vampirism_compat.faction.PlayerFactionContext;
import com.valdalix.mca_vampirism_compat.service.McaHunterAlignmentService;
import com.valdalix.mca_vampirism_compat.service.McaRelationshipCombatPolicy;
import com.valdalix.mca_vampirism_compat.service.McaVampireCureService;
import com.valdalix.mca_vampirism_compat.service.McaVampireFactionService;
import com.valdalix.mca_vampirism_compat.service.McaVampireStateService;
import com.valdalix.mca_vampirism_compat.service.McaWerewolfStateService;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.conczin.mca.entity.ai.relationship.AgeState;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public final class McaWerewolfTargetUtil {

    private McaWerewolfTargetUtil() {
    }

    /**
     * True for every reason except NONE, so callers that only need yes or no share the exact rules
     * of targetReason.
     */
    public static boolean isValidWerewolfTarget(VillagerEntityMCA werewolf, LivingEntity target) {
        return targetReason(werewolf, target) != TargetReason.NONE;
    }

    /**
     * The first matching rule wins, so reordering the checks changes which reason is reported and
     * which targets are attacked.
     */
    public static TargetReason targetReason(VillagerEntityMCA werewolf, LivingEntity target) {
        if (McaRelationshipCombatPolicy.blocksAutomaticAttack(werewolf, target)) {
            return TargetReason.NONE;
        }
        // Attacking itself or a dead entity is never allowed.
        if (werewolf == null || target == null || target == werewolf || !target.isAlive()) {
            return TargetReason.NONE;
        }
        // Only an adult werewolf that is not being cured may pick targets at all.
        if (!McaWerewolfStateService.isWerewolf(werewolf)
                || McaVampireCureService.isCuring(werewolf)
                || werewolf.getAgeState() != AgeState.ADULT) {
            return TargetReason.NONE;
        }
        // Protected retaliation comes before the villager and time checks, so it applies to any
        // target, by day or night.
        if (McaRelationshipCombatPolicy.protectedRetaliation(werewolf, target)) {
            return TargetReason.PROTECTED_AGGRESSOR;
        }
        // Villager outcomes here skip the night-only setting, so vampire and hunter villagers are
        // targeted by day too; other adult villagers fall through to the later checks.
        if (target instanceof VillagerEntityMCA targetVillager) {
            if (targetVillager.getAgeState() != AgeState.ADULT || McaVampireCureService.isCuring(targetVillager)) {
                return TargetReason.NONE;
            }
            if (McaVampireStateService.isVampire(targetVillager)) {
                return TargetReason.MCA_VAMPIRE_VILLAGER;
            }
            // Checked after the vampire test, so a villager that is both vampire and werewolf
            // still counts as MCA_VAMPIRE_VILLAGER.
            if (McaWerewolfStateService.isWerewolf(targetVillager)) {
                return TargetReason.NONE;
            }
            if (McaHunterAlignmentService.isMcaHunterVillager(targetVillager)) {
                return TargetReason.MCA_HUNTER_VILLAGER;
            }
        }
        if (McaVampirismCompatConfig.werewolfVillagersAttackOnlyAtNight() && werewolf.level().isDay()) {
            return TargetReason.NONE;
        }
        // A player always gets a final answer in this branch and never reaches the mob faction
        // checks below.
        if (target instanceof Player player) {
            PlayerFactionContext context = McaVampireFactionService.classifyPlayerContext(player);
            PlayerFaction faction = context.effectiveFaction();
            boolean retaliation = isRetaliatingAgainst(werewolf, target);
            // Retaliation only lifts the disguise check; a disguised vampire who provoked the
            // werewolf is then matched by real faction in the next step.
            if (context.vampireDisguised()
                    && McaVampirismCompatConfig.werewolfVillagersRespectVampireDisguise()
                    && !retaliation) {
                logPlayerTarget(player, context, false, "DISGUISE_NOT_DETECTED");
                return TargetReason.NONE;
            }
            PlayerFaction realFaction = context.realFaction();
            // Either faction suffices, so a disguised vampire is still a target when the disguise
            // setting is off or during retaliation.
            if ((faction == PlayerFaction.VAMPIRE || realFaction == PlayerFaction.VAMPIRE)
                    && McaVampirismCompatConfig.werewolfVillagersAttackVampirePlayers()) {
                logPlayerTarget(player, context, true, TargetReason.VAMPIRE_PLAYER.name());
                return TargetReason.VAMPIRE_PLAYER;
            }
            // Hunters are matched by effective faction only, unlike vampires.
            if (faction == PlayerFaction.HUNTER
                    && McaVampirismCompatConfig.werewolfVillagersAttackHunterPlayers()) {
                logPlayerTarget(player, context, true, TargetReason.HUNTER_PLAYER.name());
                return TargetReason.HUNTER_PLAYER;
            }
            logPlayerTarget(player, context, false, "FACTION_NOT_HOSTILE");
            return TargetReason.NONE;
        }
        // Vampire mobs are tested before hunter mobs, so an entity matching both gets VAMPIRE_MOB
        // when that setting is on.
        if (McaVampireFactionService.isVampire(target) && McaVampirismCompatConfig.werewolfVillagersAttackVampireMobs()) {
            return TargetReason.VAMPIRE_MOB;
        }
        if (McaVampireFactionService.isHunter(target) && McaVampirismCompatConfig.werewolfVillagersAttackHunterNpcs()) {
            return TargetReason.HUNTER_MOB;
        }
        return TargetReason.NONE;
    }

    /**
     * Looks up the werewolf's capability state; with no capability present the answer is false, so
     * the disguise still holds.
     */
    private static boolean isRetaliatingAgainst(VillagerEntityMCA werewolf, LivingEntity target) {
        long gameTime = werewolf.level().getGameTime();
        return ModCapabilities.get(werewolf)
                .map(state -> state.isRetaliatingAgainst(target.getUUID(), gameTime))
                .orElse(false);
    }

    private static void logPlayerTarget(Player player, PlayerFactionContext context, boolean valid, String reason) {
        // Throttles logging by the player's own tick count: at tickCount 80 a line is logged, at
        // 81 through 119 nothing, giving one sample per 40 ticks.
        if (player.tickCount % 40 != 0) {
            return;
        }
        McaVampirismCompat.verboseAiLog(
                "[WEREWOLF-AI] target check target={} realFaction={} effectiveFaction={} valid={} reason={}",
                player.getName().getString(),
                context.realFaction(),
                context.effectiveFaction(),
                valid,
                reason);
    }

    /**
     * NONE is the only non-attack value.
     */
    public enum TargetReason {
        NONE,
        PROTECTED_AGGRESSOR,
        VAMPIRE_PLAYER,
        HUNTER_PLAYER,
        VAMPIRE_MOB,
        HUNTER_MOB,
        MCA_VAMPIRE_VILLAGER,
        MCA_HUNTER_VILLAGER
    }
}
