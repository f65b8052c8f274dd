/*
 * Works out how a werewolf MCA villager reacts to a player's social action, based on the faction
 * context McaVampireFactionService reports for that player. isWerewolfSocialVillager picks out
 * werewolf villagers that are neither vampires nor hunter social villagers. decide checks the
 * vampire disguise first, then werewolf status, then the real faction, and each path yields a
 * SocialDecision with a block flag, message key, faction, config penalty and reason. Only the
 * vampire and hunter paths can block, and only for romance, marriage or gifts.
 */
package com.valdalix.mca_vampirism_compat.service;

import com.valdalix.mca_vampirism_compat.config.McaVampirismCompatConfig;
import com.valdalix.mca_vampirism_compat.faction.PlayerFaction;
import com.valdalix.mca_vampirism_compat.faction.PlayerFactionContext;
import com.valdalix.mca_vampirism_compat.social.McaSocialActionType;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.minecraft.server.level.ServerPlayer;

public final class McaWerewolfSocialService {
    private McaWerewolfSocialService() {
    }

    /**
     * Vampire and hunter status take precedence: a villager that is also either of those is not
     * handled as a werewolf villager.
     */
    public static boolean isWerewolfSocialVillager(VillagerEntityMCA villager) {
        return villager != null
                && !McaVampireStateService.isVampire(villager)
                && !McaHunterSocialService.isHunterSocialVillager(villager)
                && McaWerewolfStateService.isWerewolf(villager);
    }

    public static SocialDecision decide(ServerPlayer player, McaSocialActionType actionType) {
        PlayerFactionContext context = McaVampireFactionService.classifyPlayerContext(player);
        // The disguise is checked before anything else, so a disguised vampire is never judged as
        // a plain werewolf or by its real faction here.
        if (context.vampireDisguised()) {
            // Human rules apply when the config allows them and the action is either not romantic
            // or disguised romance is allowed; a romantic action with disguised romance disabled
            // falls through to vampireDecision.
            if (McaVampirismCompatConfig.werewolfVillagerDisguisedVampireUsesHumanSocialRules()
                    && (!actionType.isRomanticOrMarriage() || McaVampirismCompatConfig.werewolfVillagerDisguisedVampireCanRomance())) {
                return new SocialDecision(false, null, PlayerFaction.HUMAN_DISGUISED,
                        McaVampirismCompatConfig.werewolfVillagerHumanSocialPenalty(), "DISGUISED_AS_HUMAN", true);
            }
            return vampireDecision(actionType);
        }
        // Werewolf players are never blocked; the transformed flag only chooses the faction
        // reported and the reason string.
        if (context.werewolf()) {
            PlayerFaction faction = context.transformedWerewolf()
                    ? PlayerFaction.TRANSFORMED_WEREWOLF
                    : PlayerFaction.WEREWOLF;
            return new SocialDecision(false, null, faction,
                    McaVampirismCompatConfig.werewolfVillagerWerewolfSocialPenalty(), faction.name(), false);
        }
        // HUMAN_DISGUISED and UNKNOWN are handled like HUMAN, with the human penalty and reason
        // "HUMAN", while the decision keeps the real faction.
        return switch (context.realFaction()) {
            case VAMPIRE -> vampireDecision(actionType);
            case HUNTER -> hunterDecision(actionType);
            case WEREWOLF, TRANSFORMED_WEREWOLF -> new SocialDecision(false, null, context.realFaction(),
                    McaVampirismCompatConfig.werewolfVillagerWerewolfSocialPenalty(), context.realFaction().name(), false);
            case HUMAN_DISGUISED, HUMAN, UNKNOWN -> new SocialDecision(false, null, context.realFaction(),
                    McaVampirismCompatConfig.werewolfVillagerHumanSocialPenalty(), "HUMAN", false);
        };
    }

    public static double getSocialPenalty(ServerPlayer player) {
        // Uses GENERIC_INTERACTION, so a disguised vampire gets the human or vampire penalty
        // depending only on the human-rules config, not on the romance setting.
        return decide(player, McaSocialActionType.GENERIC_INTERACTION).penalty();
    }

    /**
     * Only vampire and hunter factions have a penalty message; every other faction yields null.
     */
    public static String penaltyMessageKey(PlayerFaction faction) {
        return switch (faction) {
            case VAMPIRE -> "mca_vamp_compat.social.werewolf_penalty.vampire";
            case HUNTER -> "mca_vamp_compat.social.werewolf_penalty.hunter";
            case WEREWOLF, TRANSFORMED_WEREWOLF, HUMAN_DISGUISED, HUMAN, UNKNOWN -> null;
        };
    }

    private static SocialDecision vampireDecision(McaSocialActionType actionType) {
        // Only romantic or marriage actions and GIFT can be blocked; gifts are governed by the
        // trading config.
        boolean blocked = (actionType.isRomanticOrMarriage() && McaVampirismCompatConfig.werewolfVillagersBlockVampireRomance())
                || (actionType == McaSocialActionType.GIFT && McaVampirismCompatConfig.werewolfVillagersBlockVampireTrading());
        // The vampire penalty is applied whether or not the action is blocked; the message key is
        // set only when blocked.
        return new SocialDecision(blocked, blocked ? vampireBlockMessage(actionType) : null, PlayerFaction.VAMPIRE,
                McaVampirismCompatConfig.werewolfVillagerVampireSocialPenalty(),
                blocked ? "VAMPIRE_FACTION_GIFT_OR_ROMANCE_BLOCKED" : "VAMPIRE", false);
    }

    private static SocialDecision hunterDecision(McaSocialActionType actionType) {
        // Same rule as vampireDecision, with the hunter config values.
        boolean blocked = (actionType.isRomanticOrMarriage() && McaVampirismCompatConfig.werewolfVillagersBlockHunterRomance())
                || (actionType == McaSocialActionType.GIFT && McaVampirismCompatConfig.werewolfVillagersBlockHunterTrading());
        return new SocialDecision(blocked, blocked ? hunterBlockMessage(actionType) : null, PlayerFaction.HUNTER,
                McaVampirismCompatConfig.werewolfVillagerHunterSocialPenalty(),
                blocked ? "HUNTER_FACTION_GIFT_OR_ROMANCE_BLOCKED" : "HUNTER", false);
    }

    private static String vampireBlockMessage(McaSocialActionType actionType) {
        // Marriage-like actions get the marriage message; other blocked actions, gifts included,
        // get the general one.
        return actionType.isMarriageLike()
                ? "mca_vamp_compat.social.werewolf_marriage_blocked.vampire"
                : "mca_vamp_compat.social.werewolf_blocked.vampire";
    }

    private static String hunterBlockMessage(McaSocialActionType actionType) {
        return actionType.isMarriageLike()
                ? "mca_vamp_compat.social.werewolf_marriage_blocked.hunter"
                : "mca_vamp_compat.social.werewolf_blocked.hunter";
    }

    /**
     * messageKey is null whenever blocked is false; disguisedHumanRules is true only on the
     * disguised-vampire human path.
     */
    public record SocialDecision(boolean blocked,
                                 String messageKey,
                                 PlayerFaction faction,
                                 double penalty,
                                 String reason,
                                 boolean disguisedHumanRules) {
        /**
         * Copies the decision with only the penalty replaced.
         */
        public SocialDecision withPenalty(double penalty) {
            return new SocialDecision(this.blocked, this.messageKey, this.faction, penalty, this.reason, this.disguisedHumanRules);
        }
    }
}
