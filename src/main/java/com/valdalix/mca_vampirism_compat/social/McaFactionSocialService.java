/*
 * Decides whether a player's social action toward an MCA villager is blocked, fails a random
 * penalty roll, or goes ahead, and tells the player with a rate-limited action-bar message.
 * Dialogue ids or command strings are first mapped to a McaSocialActionType by matching keywords.
 * handleSocialAction then checks for an active cure before anything else. After that it routes
 * hunter-social and werewolf-social villagers to their own services, and applies vampire-villager
 * rules based on the player's faction context and config. A static cooldown map, shared by all
 * calls, keeps the same refusal message from repeating to a player about a villager within a short
 * window.
 */
package com.valdalix.mca_vampirism_compat.social;

import com.valdalix.mca_vampirism_compat.McaVampirismCompat;
import com.valdalix.mca_vampirism_compat.config.McaVampirismCompatConfig;
import com.valdalix.mca_vampirism_compat.faction.PlayerFaction;
import com.valdalix.mca_vampirism_compat.faction.PlayerFactionContext;
import com.valdalix.mca_vampirism_compat.service.McaHunterSocialService;
import com.valdalix.mca_vampirism_compat.service.McaVampireCureService;
import com.valdalix.mca_vampirism_compat.service.McaVampireFactionService;
import com.valdalix.mca_vampirism_compat.service.McaVampireStateService;
import com.valdalix.mca_vampirism_compat.service.McaWerewolfSocialService;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * Stateless apart from the shared cooldown map, so every entry point is a static method.
 */
public final class McaFactionSocialService {
    /**
     * The cooldown is counted in game ticks, so at the standard 20 ticks per second it lasts 3
     * seconds.
     */
    private static final long SOCIAL_MESSAGE_COOLDOWN_TICKS = 60L;
    /**
     * Maps each (player, villager, action, message) tuple to the first game tick at which that
     * message may be shown again. Entries are purged lazily on every send.
     */
    private static final Map<SocialMessageKey, Long> SOCIAL_MESSAGE_COOLDOWNS = new HashMap<>();

    private McaFactionSocialService() {
    }

    /**
     * Returns true when the action was refused, either blocked or failed by penalty. An UNKNOWN
     * type is still handed on: for vampire villagers it is neither positive nor strong, so only an
     * active cure can refuse it.
     */
    public static boolean handleDialogueAction(ServerPlayer player, VillagerEntityMCA villager, String question, String answer) {
        McaSocialActionType actionType = actionTypeFromDialogue(question, answer);
        if (actionType == McaSocialActionType.UNKNOWN && isMcaVampireVillager(villager)) {
            logUnknownDialogue(player, villager, question, answer);
        }
        return handleSocialAction(player, villager, actionType);
    }

    /**
     * Same flow as the dialogue path, but the type comes from the command string and, for gifts,
     * from the item in the player's main hand.
     */
    public static boolean handleCommandAction(ServerPlayer player, VillagerEntityMCA villager, String command) {
        McaSocialActionType actionType = actionTypeFromCommand(player, command);
        if (actionType == McaSocialActionType.UNKNOWN && isMcaVampireVillager(villager)) {
            logUnknownCommand(player, villager, command);
        }
        return handleSocialAction(player, villager, actionType);
    }

    /**
     * Asks only whether a hard block applies; it never rolls the random penalty and never sends a
     * message.
     */
    public static boolean canPerformSocialAction(ServerPlayer player, VillagerEntityMCA villager, McaSocialActionType actionType) {
        return blockMessageKey(player, villager, actionType) == null;
    }

    /**
     * Hunter-social and werewolf-social villagers take their penalty from their own services.
     * Other non-vampire villagers have none. For a vampire villager the chance comes from config,
     * chosen by the faction that socialFaction picks.
     */
    public static double getSocialPenalty(ServerPlayer player, VillagerEntityMCA villager) {
        if (McaHunterSocialService.isHunterSocialVillager(villager)) {
            return McaHunterSocialService.getSocialPenalty(player);
        }
        if (McaWerewolfSocialService.isWerewolfSocialVillager(villager)) {
            return McaWerewolfSocialService.getSocialPenalty(player);
        }
        if (!isMcaVampireVillager(villager)) {
            return 0.0D;
        }
        PlayerFactionContext context = McaVampireFactionService.classifyPlayerContext(player);
        PlayerFaction faction = socialFaction(context);
        double penalty = switch (faction) {
            case VAMPIRE -> 0.0D;
            case HUMAN, HUMAN_DISGUISED, WEREWOLF, UNKNOWN -> McaVampirismCompatConfig.humanSocialPenalty();
            case HUNTER -> McaVampirismCompatConfig.hunterSocialPenalty();
            case TRANSFORMED_WEREWOLF -> McaVampirismCompatConfig.werewolfSocialPenalty();
        };
        // Logs only when a disguised vampire is being treated as human, that is when the config
        // lets the disguise apply.
        if (context.vampireDisguised() && faction == PlayerFaction.HUMAN_DISGUISED) {
            McaVampirismCompat.debugLog("[SOCIAL] disguise active player={} effectiveFaction={} penalty=humanSocialPenalty", player.getName().getString(), faction);
        }
        return penalty;
    }

    public static boolean shouldBlockMarriage(ServerPlayer player, VillagerEntityMCA villager) {
        return !canPerformSocialAction(player, villager, McaSocialActionType.MARRIAGE);
    }

    public static boolean shouldBlockRomance(ServerPlayer player, VillagerEntityMCA villager) {
        return !canPerformSocialAction(player, villager, McaSocialActionType.ROMANCE);
    }

    /**
     * Returns true when the action fails. Negative or neutral actions never roll. The penalty is a
     * probability: with 0.25, nextDouble() in [0,1) falls below it about one time in four. A
     * penalty of 1 or more always fails, and 0 or less never does.
     */
    public static boolean applySocialPenaltyIfSafe(ServerPlayer player, VillagerEntityMCA villager, McaSocialActionType actionType) {
        if (!actionType.isPositiveSocialAction()) {
            return false;
        }
        if (McaHunterSocialService.isHunterSocialVillager(villager)) {
            McaHunterSocialService.SocialDecision decision = McaHunterSocialService.decide(player, actionType);
            if (decision.penalty() <= 0.0D) {
                return false;
            }
            // A null penalty key from the hunter service means the action fails without telling
            // the player.
            boolean failed = player.getRandom().nextDouble() < decision.penalty();
            if (failed) {
                String messageKey = McaHunterSocialService.penaltyMessageKey(decision.faction());
                if (messageKey != null) {
                    sendSocialMessage(player, villager, actionType, messageKey);
                }
            }
            return failed;
        }
        if (McaWerewolfSocialService.isWerewolfSocialVillager(villager)) {
            McaWerewolfSocialService.SocialDecision decision = McaWerewolfSocialService.decide(player, actionType);
            if (decision.penalty() <= 0.0D) {
                return false;
            }
            boolean failed = player.getRandom().nextDouble() < decision.penalty();
            if (failed) {
                String messageKey = McaWerewolfSocialService.penaltyMessageKey(decision.faction());
                if (messageKey != null) {
                    sendSocialMessage(player, villager, actionType, messageKey);
                }
            }
            return failed;
        }
        if (!isMcaVampireVillager(villager)) {
            return false;
        }
        // Recomputed here rather than taken from the caller, so this method gives the same result
        // when called on its own.
        double penalty = getSocialPenalty(player, villager);
        if (penalty <= 0.0D) {
            return false;
        }
        boolean failed = player.getRandom().nextDouble() < penalty;
        if (failed) {
            sendSocialMessage(player, villager, actionType, penaltyMessageKey(player));
        }
        return failed;
    }

    /**
     * Checks in a fixed order. The cure check runs first and applies to every villager type,
     * including non-vampires. Hunter-social villagers are tested before werewolf-social ones, so a
     * villager matching both follows hunter rules. Returns true when the action was refused.
     */
    private static boolean handleSocialAction(ServerPlayer player, VillagerEntityMCA villager, McaSocialActionType actionType) {
        if (McaVampireCureService.shouldBlockSocialAction(villager, actionType)) {
            sendSocialMessage(player, villager, actionType, "mca_vamp_compat.cure.in_progress");
            McaVampirismCompat.debugLog("[CURE] social blocked villager={} action={} reason=CURING", villager.getUUID(), actionType);
            return true;
        }
        PlayerFactionContext context = McaVampireFactionService.classifyPlayerContext(player);
        McaVampirismCompat.debugLog(
                "[SOCIAL] decision playerWerewolfTransformed={} action={} realFaction={} effectiveFaction={}",
                context.transformedWerewolf(),
                actionType,
                context.realFaction(),
                context.effectiveFaction()
        );
        if (McaHunterSocialService.isHunterSocialVillager(villager)) {
            return handleHunterSocialAction(player, villager, actionType);
        }
        if (McaWerewolfSocialService.isWerewolfSocialVillager(villager)) {
            return handleWerewolfSocialAction(player, villager, actionType);
        }
        if (!isMcaVampireVillager(villager)) {
            return false;
        }
        // Worked out once here only for logging. blockMessageKey and the penalty helpers classify
        // the player again themselves.
        PlayerFaction faction = socialFaction(context);
        String blockMessage = blockMessageKey(player, villager, actionType);
        if (blockMessage != null) {
            sendSocialMessage(player, villager, actionType, blockMessage);
            logSocial(actionType, player, villager, faction, getSocialPenalty(player, villager), "BLOCKED", blockReason(faction));
            return true;
        }
        // On vampire villagers a gift that passes the block check skips the penalty roll entirely.
        if (actionType == McaSocialActionType.GIFT) {
            logSocial(actionType, player, villager, faction, 0.0D, "ALLOWED", "GIFT_RULES");
            return false;
        }
        // This value is only logged. The roll inside applySocialPenaltyIfSafe recomputes it.
        double penalty = actionType.isPositiveSocialAction() ? getSocialPenalty(player, villager) : 0.0D;
        if (applySocialPenaltyIfSafe(player, villager, actionType)) {
            logSocial(actionType, player, villager, faction, penalty, "PENALTY_FAILED", "SOCIAL_PENALTY");
            return true;
        }
        logSocial(actionType, player, villager, faction, penalty, "ALLOWED", "OK");
        return false;
    }

    /**
     * Returns a translation key when the action must be hard-blocked, or null when it may go
     * ahead. Vampire villagers block only strong positive actions (gifts and romantic or marriage
     * actions), and only for hunters or transformed werewolves whose config block flag is on.
     */
    private static String blockMessageKey(ServerPlayer player, VillagerEntityMCA villager, McaSocialActionType actionType) {
        if (McaHunterSocialService.isHunterSocialVillager(villager)) {
            McaHunterSocialService.SocialDecision decision = McaHunterSocialService.decide(player, actionType);
            return decision.blocked() ? decision.messageKey() : null;
        }
        if (McaWerewolfSocialService.isWerewolfSocialVillager(villager)) {
            McaWerewolfSocialService.SocialDecision decision = McaWerewolfSocialService.decide(player, actionType);
            return decision.blocked() ? decision.messageKey() : null;
        }
        if (!isMcaVampireVillager(villager) || !actionType.isStrongPositiveAction()) {
            return null;
        }
        PlayerFaction faction = socialFaction(McaVampireFactionService.classifyPlayerContext(player));
        if (faction == PlayerFaction.HUNTER && McaVampirismCompatConfig.blockHunterInteractions()) {
            // Proposals and marriages get a separate message key from other blocked romantic
            // actions and gifts.
            return actionType.isMarriageLike() ? "mca_vamp_compat.social.marriage_blocked.hunter" : "mca_vamp_compat.social.blocked.hunter";
        }
        if (faction == PlayerFaction.TRANSFORMED_WEREWOLF && McaVampirismCompatConfig.blockWerewolfInteractions()) {
            return actionType.isMarriageLike() ? "mca_vamp_compat.social.marriage_blocked.werewolf" : "mca_vamp_compat.social.blocked.werewolf";
        }
        return null;
    }

    /**
     * The decision is taken once here for blocking and logging. applySocialPenaltyIfSafe calls
     * decide again for the roll itself, so both must agree for the logged penalty to match the
     * roll.
     */
    private static boolean handleHunterSocialAction(ServerPlayer player, VillagerEntityMCA villager, McaSocialActionType actionType) {
        McaHunterSocialService.SocialDecision decision = McaHunterSocialService.decide(player, actionType);
        if (decision.disguisedHumanRules()) {
            McaVampirismCompat.debugLog("[HUNTER-SOCIAL] disguise active realFaction=VAMPIRE effectiveFaction={} result=ALLOWED", decision.faction());
        }
        if (decision.blocked()) {
            sendSocialMessage(player, villager, actionType, decision.messageKey());
            logHunterSocial(actionType, player, villager, decision, "BLOCKED");
            return true;
        }
        // Gifts that are not blocked are logged with zero penalty and never rolled.
        if (actionType == McaSocialActionType.GIFT) {
            logHunterSocial(actionType, player, villager, decision.withPenalty(0.0D), "ALLOWED_BY_GIFT_RULES");
            return false;
        }
        double penalty = actionType.isPositiveSocialAction() ? decision.penalty() : 0.0D;
        if (applySocialPenaltyIfSafe(player, villager, actionType)) {
            logHunterSocial(actionType, player, villager, decision.withPenalty(penalty), "FAILED_BY_PENALTY");
            return true;
        }
        logHunterSocial(actionType, player, villager, decision.withPenalty(penalty), "ALLOWED");
        return false;
    }

    /**
     * Mirrors the hunter handler, but uses the werewolf social service's decisions, messages and
     * log tag.
     */
    private static boolean handleWerewolfSocialAction(ServerPlayer player, VillagerEntityMCA villager, McaSocialActionType actionType) {
        McaWerewolfSocialService.SocialDecision decision = McaWerewolfSocialService.decide(player, actionType);
        if (decision.disguisedHumanRules()) {
            McaVampirismCompat.debugLog("[WEREWOLF-SOCIAL] disguise active realFaction=VAMPIRE effectiveFaction={} result=ALLOWED", decision.faction());
        }
        if (decision.blocked()) {
            sendSocialMessage(player, villager, actionType, decision.messageKey());
            logWerewolfSocial(actionType, player, villager, decision, "BLOCKED");
            return true;
        }
        if (actionType == McaSocialActionType.GIFT) {
            logWerewolfSocial(actionType, player, villager, decision.withPenalty(0.0D), "ALLOWED_BY_GIFT_RULES");
            return false;
        }
        double penalty = actionType.isPositiveSocialAction() ? decision.penalty() : 0.0D;
        if (applySocialPenaltyIfSafe(player, villager, actionType)) {
            logWerewolfSocial(actionType, player, villager, decision.withPenalty(penalty), "FAILED_BY_PENALTY");
            return true;
        }
        logWerewolfSocial(actionType, player, villager, decision.withPenalty(penalty), "ALLOWED");
        return false;
    }

    /**
     * Used only for vampire villagers. The VAMPIRE key lacks the "mca_vamp_compat.social." prefix,
     * so sendSocialMessage does not report it as a refusal.
     */
    private static String penaltyMessageKey(ServerPlayer player) {
        PlayerFaction faction = socialFaction(McaVampireFactionService.classifyPlayerContext(player));
        return switch (faction) {
            case VAMPIRE -> "message.mca_vamp_compat.interaction.vampire_friendly";
            case HUMAN, HUMAN_DISGUISED, WEREWOLF, UNKNOWN -> "mca_vamp_compat.social.penalty.human";
            case HUNTER -> "mca_vamp_compat.social.penalty.hunter";
            case TRANSFORMED_WEREWOLF -> "mca_vamp_compat.social.penalty.werewolf";
        };
    }

    /**
     * Gives a log label only. An untransformed WEREWOLF is never hard-blocked by blockMessageKey,
     * yet it gets its own label here.
     */
    private static String blockReason(PlayerFaction faction) {
        return switch (faction) {
            case HUNTER -> "HUNTER";
            case TRANSFORMED_WEREWOLF -> "TRANSFORMED_WEREWOLF";
            case WEREWOLF -> "WEREWOLF_NOT_TRANSFORMED";
            case VAMPIRE, HUMAN_DISGUISED, HUMAN, UNKNOWN -> "NONE";
        };
    }

    /**
     * A disguised vampire counts as its real faction unless the config lets the disguise apply
     * human social rules. In that case the effective faction, such as HUMAN_DISGUISED, is used
     * instead.
     */
    private static PlayerFaction socialFaction(PlayerFactionContext context) {
        if (context.vampireDisguised() && !McaVampirismCompatConfig.vampireDisguiseUsesHumanSocialPenalty()) {
            return context.realFaction();
        }
        return context.effectiveFaction();
    }

    /**
     * A null villager is treated as not a vampire, so every vampire-specific branch is skipped.
     */
    private static boolean isMcaVampireVillager(VillagerEntityMCA villager) {
        return villager != null && McaVampireStateService.isVampire(villager);
    }

    /**
     * Keyword matches take priority. Otherwise, text that reads like a sentence counts as
     * SMALL_TALK, while a bare identifier such as "greet_01" with no known word stays UNKNOWN.
     */
    private static McaSocialActionType actionTypeFromDialogue(String question, String answer) {
        String raw = raw(question, answer);
        McaSocialActionType actionType = classifyKnownSocialAction(raw);
        if (actionType != McaSocialActionType.UNKNOWN) {
            return actionType;
        }
        return looksLikeFreeformDialogue(question, answer) ? McaSocialActionType.SMALL_TALK : McaSocialActionType.UNKNOWN;
    }

    /**
     * The first match wins, so the order sets priority. "divorce marriage" gives DIVORCE, and
     * "marriage ring" gives MARRIAGE before the ring check. Matching is by whole word only, so
     * "marrying" or "kissing" match nothing.
     */
    private static McaSocialActionType classifyKnownSocialAction(String raw) {
        String normalized = normalizeForClassification(raw);
        if (containsAny(normalized, "divorce")) {
            return McaSocialActionType.DIVORCE;
        }
        if (containsAny(normalized, "marry", "married", "marriage", "wedding")) {
            return McaSocialActionType.MARRIAGE;
        }
        if (containsAny(normalized, "engage", "engagement", "promise", "propose", "proposal", "ring")) {
            return McaSocialActionType.PROPOSE;
        }
        if (containsAny(normalized, "flirt", "flirty", "seduce")) {
            return McaSocialActionType.FLIRT;
        }
        if (containsAny(normalized, "kiss")) {
            return McaSocialActionType.KISS;
        }
        if (containsAny(normalized, "romance", "romantic", "hug", "procreate", "intimate")) {
            return McaSocialActionType.ROMANCE;
        }
        if (containsAny(normalized, "gift", "present")) {
            return McaSocialActionType.GIFT;
        }
        if (containsAny(normalized, "joke", "funny", "laugh")) {
            return McaSocialActionType.JOKE;
        }
        if (containsAny(normalized, "compliment", "praise")) {
            return McaSocialActionType.COMPLIMENT;
        }
        // These catch-all words are very broad; "how" or "small" alone make any text CHAT, so this
        // check comes after every specific category.
        if (containsAny(normalized, "chat", "talk", "greet", "greeting", "hello", "how", "question", "answer", "smalltalk", "small", "rumour", "rumor", "story", "location")) {
            return McaSocialActionType.CHAT;
        }
        return McaSocialActionType.UNKNOWN;
    }

    /**
     * Exact special cases come before keyword classification. "procreate" maps straight to
     * ROMANCE. "location" becomes GENERIC_INTERACTION where the keyword list would give CHAT.
     * "divorce" matches as a substring, so "divorceplayer" still counts.
     */
    private static McaSocialActionType actionTypeFromCommand(ServerPlayer player, String command) {
        String normalized = command == null ? "" : command.toLowerCase(Locale.ROOT);
        if ("gift".equals(normalized)) {
            return actionTypeFromHeldGift(player);
        }
        if ("procreate".equals(normalized)) {
            return McaSocialActionType.ROMANCE;
        }
        if (normalized.contains("divorce")) {
            return McaSocialActionType.DIVORCE;
        }
        if ("location".equals(normalized)) {
            return McaSocialActionType.GENERIC_INTERACTION;
        }
        // A command with no separators is one token, so "flirt" gives FLIRT but "flirting" gives
        // UNKNOWN.
        McaSocialActionType actionType = classifyKnownSocialAction(normalized);
        return actionType == McaSocialActionType.UNKNOWN ? McaSocialActionType.UNKNOWN : actionType;
    }

    /**
     * Matches the lowercased fully qualified class name of the main-hand item by suffix, so the
     * package does not matter. Any other item, including an empty hand, counts as a plain GIFT.
     */
    private static McaSocialActionType actionTypeFromHeldGift(ServerPlayer player) {
        String itemClassName = player.getMainHandItem().getItem().getClass().getName().toLowerCase(Locale.ROOT);
        if (itemClassName.endsWith("weddingringitem")) {
            return McaSocialActionType.MARRIAGE;
        }
        if (itemClassName.endsWith("engagementringitem") || itemClassName.endsWith("bouquetitem")) {
            return McaSocialActionType.PROPOSE;
        }
        if (itemClassName.endsWith("matchmakersringitem")) {
            return McaSocialActionType.MARRIAGE;
        }
        return McaSocialActionType.GIFT;
    }

    private static void logSocial(McaSocialActionType actionType, ServerPlayer player, VillagerEntityMCA villager, PlayerFaction faction, double penalty, String result, String reason) {
        McaVampirismCompat.debugLog(
                "[SOCIAL] action={} player={} faction={} villager={} penalty={} result={} reason={}",
                actionType,
                player.getName().getString(),
                faction,
                villager.getUUID(),
                penalty,
                result,
                reason
        );
    }

    private static void logHunterSocial(McaSocialActionType actionType, ServerPlayer player, VillagerEntityMCA villager, McaHunterSocialService.SocialDecision decision, String result) {
        McaVampirismCompat.debugLog(
                "[HUNTER-SOCIAL] action={} player={} faction={} villager={} penalty={} result={} reason={}",
                actionType,
                player.getName().getString(),
                decision.faction(),
                villager.getUUID(),
                decision.penalty(),
                result,
                decision.reason()
        );
    }

    private static void logWerewolfSocial(McaSocialActionType actionType, ServerPlayer player, VillagerEntityMCA villager, McaWerewolfSocialService.SocialDecision decision, String result) {
        McaVampirismCompat.debugLog(
                "[WEREWOLF-SOCIAL] action={} player={} faction={} villager={} penalty={} result={} reason={}",
                actionType,
                player.getName().getString(),
                decision.faction(),
                villager.getUUID(),
                decision.penalty(),
                result,
                decision.reason()
        );
    }

    /**
     * Null keys are ignored, which lets callers pass optional keys directly. The cooldown is
     * stored before the message is displayed. Traced: sent at tick 1000, it stores 1060. A repeat
     * at 1030 is suppressed. At 1060 the purge removes the entry, so the message shows again. The
     * message appears in the action bar, not in chat.
     */
    private static void sendSocialMessage(ServerPlayer player, VillagerEntityMCA villager, McaSocialActionType actionType, String messageKey) {
        if (messageKey == null) {
            return;
        }
        long gameTime = player.level().getGameTime();
        purgeSocialMessageCooldowns(gameTime);
        SocialMessageKey key = new SocialMessageKey(player.getUUID(), villager.getUUID(), actionType, messageKey);
        Long nextAllowed = SOCIAL_MESSAGE_COOLDOWNS.get(key);
        if (nextAllowed != null && nextAllowed > gameTime) {
            return;
        }
        SOCIAL_MESSAGE_COOLDOWNS.put(key, gameTime + SOCIAL_MESSAGE_COOLDOWN_TICKS);
        player.displayClientMessage(Component.translatable(messageKey), true);
        // Only refusal keys in the social namespace start contextual dialogue. Cure messages and
        // the vampire-friendly key do not.
        if (messageKey.startsWith("mca_vamp_compat.social.")) {
            McaFactionContextualDialogueService.onSocialRefused(player, villager);
        }
    }

    /**
     * Expired entries are removed so the map holds only active cooldowns. The removal uses <=, so
     * an entry is already gone at the exact tick it expires.
     */
    private static void purgeSocialMessageCooldowns(long gameTime) {
        SOCIAL_MESSAGE_COOLDOWNS.entrySet().removeIf(entry -> entry.getValue() <= gameTime);
    }

    /**
     * The parts are joined with a space so the question's last word and the answer's first word
     * stay separate tokens. Null parts become empty.
     */
    private static String raw(String left, String right) {
        return (left == null ? "" : left) + " " + (right == null ? "" : right);
    }

    /**
     * Pads with spaces and turns common separators into spaces so containsAny can match whole
     * words at either end. For example, "Ask_Marry?" becomes " ask marry  " and matches "marry".
     */
    private static String normalizeForClassification(String raw) {
        return (" " + (raw == null ? "" : raw).toLowerCase(Locale.ROOT) + " ")
                .replace('_', ' ')
                .replace('-', ' ')
                .replace('.', ' ')
                .replace(':', ' ')
                .replace('/', ' ')
                .replace('?', ' ')
                .replace('!', ' ')
                .replace(',', ' ')
                .replace(';', ' ')
                .replace('\'', ' ')
                .replace('"', ' ');
    }

    /**
     * Expects text padded the way normalizeForClassification pads it. Unpadded input would miss
     * words at the start or end.
     */
    private static boolean containsAny(String normalized, String... words) {
        for (String word : words) {
            if (normalized.contains(" " + word + " ")) {
                return true;
            }
        }
        return false;
    }

    private static boolean looksLikeFreeformDialogue(String question, String answer) {
        return looksLikeFreeformText(question) || looksLikeFreeformText(answer);
    }

    /**
     * Text counts as freeform when it is non-blank and contains a space or one of ? ! ' *, so
     * "Hello there" qualifies and "chat_option" does not.
     */
    private static boolean looksLikeFreeformText(String raw) {
        if (raw == null) {
            return false;
        }
        String trimmed = raw.trim();
        return !trimmed.isEmpty()
                && (trimmed.contains(" ") || trimmed.contains("?") || trimmed.contains("!") || trimmed.contains("'") || trimmed.contains("*"));
    }

    /**
     * The question and answer are each logged under several field names, so one line covers both
     * ids and translation keys.
     */
    private static void logUnknownDialogue(ServerPlayer player, VillagerEntityMCA villager, String question, String answer) {
        PlayerFaction faction = McaVampireFactionService.classifyPlayer(player);
        String raw = raw(question, answer);
        McaVampirismCompat.debugLog(
                "[SOCIAL-UNKNOWN] source=DIALOGUE questionId={} answerId={} questionKey={} answerKey={} dialogueId={} interactionId={} raw={} player={} faction={} villager={}",
                question,
                answer,
                question,
                answer,
                question,
                answer,
                raw,
                player.getName().getString(),
                faction,
                villager.getUUID()
        );
    }

    private static void logUnknownCommand(ServerPlayer player, VillagerEntityMCA villager, String command) {
        PlayerFaction faction = McaVampireFactionService.classifyPlayer(player);
        McaVampirismCompat.debugLog(
                "[SOCIAL-UNKNOWN] source=COMMAND command={} raw={} player={} faction={} villager={}",
                command,
                command,
                player.getName().getString(),
                faction,
                villager.getUUID()
        );
    }

    /**
     * Record equality makes this a composite map key: the cooldown is separate for each player,
     * villager, action and message.
     */
    private record SocialMessageKey(
            UUID playerUuid,
            UUID villagerUuid,
            McaSocialActionType actionType,
            String messageKey
    ) {
    }
}
