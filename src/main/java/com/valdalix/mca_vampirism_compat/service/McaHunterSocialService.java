/*
 * Turns the player's faction, as classified by McaVampireFactionService, into a SocialDecision for
 * a social action with a hunter villager. The decision holds whether the action is blocked, the
 * message key to show, the faction it was judged as, the penalty and a reason tag. Disguise is
 * checked before real faction. Penalties come from config per faction, and only the vampire and
 * transformed-werewolf paths can block romance, marriage or gifts.
 */
package com.valdalix.mca_vampirism_compat.service;

import com.valdalix.mca_vampirism_compat.config.McaVampirismCompatConfig;
import com.valdalix.mca_vampirism_compat.faction.PlayerFaction;
import com.valdalix.mca_vampirism_compat.faction.PlayerFactionContext;
import com.valdalix.mca_vampirism_compat.social.McaSocialActionType;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.minecraft.server.level.ServerPlayer;

/**
 * Resolves hunter-villager social reactions based on the player's faction.
 */
public final class McaHunterSocialService {
    private McaHunterSocialService() {}

    /**
     * Null and vampire villagers return false; otherwise the answer is hunter alignment.
     */
    public static boolean isHunterSocialVillager(VillagerEntityMCA villager) {
        return villager != null
                && !McaVampireStateService.isVampire(villager)
                && McaHunterAlignmentService.isMcaHunterVillager(villager);
    }

    public static SocialDecision decide(ServerPlayer player, McaSocialActionType actionType) {
        PlayerFactionContext context = McaVampireFactionService.classifyPlayerContext(player);
        // A disguised vampire is judged as human only if disguised vampires may use human rules
        // and, for romance or marriage actions, may also romance. Otherwise the vampire rules
        // apply. A human result is marked with disguisedHumanRules true.
        if (context.vampireDisguised()) {
            if (!McaVampirismCompatConfig.hunterVillagerDisguisedVampireUsesHumanSocialRules()
                    || (actionType.isRomanticOrMarriage() && !McaVampirismCompatConfig.hunterVillagerDisguisedVampireCanRomance())) {
                return vampireDecision(actionType);
            }
            return new SocialDecision(
                    false,
                    null,
                    PlayerFaction.HUMAN_DISGUISED,
                    McaVampirismCompatConfig.hunterVillagerHumanSocialPenalty(),
                    "DISGUISED_AS_HUMAN",
                    true
            );
        }

        // Covers every PlayerFaction. A real faction of WEREWOLF, HUMAN_DISGUISED or UNKNOWN takes
        // the human penalty but keeps its own faction in the decision.
        return switch (context.realFaction()) {
            case VAMPIRE -> vampireDecision(actionType);
            case TRANSFORMED_WEREWOLF -> werewolfDecision(actionType);
            case HUNTER -> new SocialDecision(false, null, PlayerFaction.HUNTER, McaVampirismCompatConfig.hunterVillagerHunterSocialPenalty(), "HUNTER", false);
            case HUMAN, WEREWOLF, HUMAN_DISGUISED, UNKNOWN -> new SocialDecision(false, null, context.realFaction(), McaVampirismCompatConfig.hunterVillagerHumanSocialPenalty(), "HUMAN", false);
        };
    }

    public static double getSocialPenalty(ServerPlayer player) {
        // Returns only the penalty of the decision for GENERIC_INTERACTION.
        return decide(player, McaSocialActionType.GENERIC_INTERACTION).penalty();
    }

    private static SocialDecision vampireDecision(McaSocialActionType actionType) {
        // Gifts are blocked by the trading flag, not a separate gift flag; romance and marriage
        // actions use the romance flag.
        boolean blocked = (actionType.isRomanticOrMarriage() && McaVampirismCompatConfig.hunterVillagersBlockVampireRomance())
                || (actionType == McaSocialActionType.GIFT && McaVampirismCompatConfig.hunterVillagersBlockVampireTrading());
        return new SocialDecision(
                blocked,
                blocked ? vampireBlockMessage(actionType) : null,
                PlayerFaction.VAMPIRE,
                McaVampirismCompatConfig.hunterVillagerVampireSocialPenalty(),
                blocked ? "VAMPIRE_FACTION_GIFT_OR_ROMANCE_BLOCKED" : "VAMPIRE",
                false
        );
    }

    private static SocialDecision werewolfDecision(McaSocialActionType actionType) {
        boolean blocked = (actionType.isRomanticOrMarriage() && McaVampirismCompatConfig.hunterVillagersBlockTransformedWerewolfRomance())
                || (actionType == McaSocialActionType.GIFT && McaVampirismCompatConfig.hunterVillagersBlockTransformedWerewolfTrading());
        return new SocialDecision(
                blocked,
                blocked ? werewolfBlockMessage(actionType) : null,
                PlayerFaction.TRANSFORMED_WEREWOLF,
                McaVampirismCompatConfig.hunterVillagerWerewolfSocialPenalty(),
                blocked ? "TRANSFORMED_WEREWOLF_FACTION_GIFT_OR_ROMANCE_BLOCKED" : "TRANSFORMED_WEREWOLF",
                false
        );
    }

    /**
     * Marriage-like actions get the marriage message; every other blocked action gets the general
     * one.
     */
    private static String vampireBlockMessage(McaSocialActionType actionType) {
        return actionType.isMarriageLike()
                ? "mca_vamp_compat.social.hunter_marriage_blocked.vampire"
                : "mca_vamp_compat.social.hunter_blocked.vampire";
    }

    private static String werewolfBlockMessage(McaSocialActionType actionType) {
        return actionType.isMarriageLike()
                ? "mca_vamp_compat.social.hunter_marriage_blocked.werewolf"
                : "mca_vamp_compat.social.hunter_blocked.werewolf";
    }

    /**
     * Returns null for factions without a penalty message, so callers must handle null.
     */
    public static String penaltyMessageKey(PlayerFaction faction) {
        return switch (faction) {
            case VAMPIRE -> "mca_vamp_compat.social.hunter_penalty.vampire";
            case TRANSFORMED_WEREWOLF -> "mca_vamp_compat.social.hunter_penalty.werewolf";
            case HUNTER, WEREWOLF, HUMAN_DISGUISED, HUMAN, UNKNOWN -> null;
        };
    }

    public record SocialDecision(
            boolean blocked,
            String messageKey,
            PlayerFaction faction,
            double penalty,
            String reason,
            boolean disguisedHumanRules
    ) {
        /**
         * Copies the decision with only the penalty replaced.
         */
        public SocialDecision withPenalty(double penalty) {
            return new SocialDecision(blocked, messageKey, faction, penalty, reason, disguisedHumanRules);
        }
    }
}
