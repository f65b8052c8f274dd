/*
 * Sends faction-flavoured lines from MCA villagers to players after small talk, refused trades or
 * social actions, and cure progress. Most hooks derive a FactionVoice from the villager's vampire,
 * hunter or werewolf state, while the cure hooks take it from their werewolf flag. All of them
 * pass through send, which checks the config and null inputs and applies a per-player,
 * per-villager cooldown in game ticks, kept in a static map. It then builds a translation key from
 * the voice and the event. Greetings go to the action bar and the other events go to chat.
 */
package com.valdalix.mca_vampirism_compat.social;

import com.valdalix.mca_vampirism_compat.config.McaVampirismCompatConfig;
import com.valdalix.mca_vampirism_compat.service.McaHunterAlignmentService;
import com.valdalix.mca_vampirism_compat.service.McaVampireStateService;
import com.valdalix.mca_vampirism_compat.service.McaWerewolfStateService;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public final class McaFactionContextualDialogueService {
    /**
     * One cooldown covers every event type, so a refusal within 100 ticks of a greeting to the
     * same player and villager is suppressed.
     */
    private static final long COOLDOWN_TICKS = 100L;
    /**
     * Maps a player-villager pair to the game time from which that villager may speak to that
     * player again.
     */
    private static final Map<DialogueCooldownKey, Long> COOLDOWNS = new HashMap<>();

    private McaFactionContextualDialogueService() {
    }

    public static void onAcceptedConversation(ServerPlayer player, VillagerEntityMCA villager, String question, String answer) {
        if (!looksLikeConversation(question, answer)) {
            return;
        }
        send(player, villager, voiceFor(villager), "greeting", true);
    }

    public static void onTradeRefused(ServerPlayer player, VillagerEntityMCA villager) {
        send(player, villager, voiceFor(villager), "trade_refused", false);
    }

    public static void onSocialRefused(ServerPlayer player, VillagerEntityMCA villager) {
        send(player, villager, voiceFor(villager), "social_refused", false);
    }

    public static void onCureStarted(ServerPlayer player, VillagerEntityMCA villager, boolean werewolf) {
        send(player, villager, werewolf ? FactionVoice.WEREWOLF : FactionVoice.VAMPIRE, "cure_started", false);
    }

    public static void onCureCompleted(ServerPlayer player, VillagerEntityMCA villager, boolean werewolf) {
        send(player, villager, werewolf ? FactionVoice.WEREWOLF : FactionVoice.VAMPIRE, "cure_completed", false);
    }

    private static void send(ServerPlayer player, VillagerEntityMCA villager, FactionVoice voice, String event, boolean actionBar) {
        // A villager with no faction gets a null voice from voiceFor, so it never speaks here.
        if (!McaVampirismCompatConfig.enableFactionContextualDialogues()
                || player == null || villager == null || voice == null || event == null) {
            return;
        }
        long gameTime = player.level().getGameTime();
        // Purging first drops entries whose time has arrived, so the map holds only pairs that are
        // still cooling down.
        purge(gameTime);
        DialogueCooldownKey cooldownKey = new DialogueCooldownKey(player.getUUID(), villager.getUUID());
        Long nextAllowed = COOLDOWNS.get(cooldownKey);
        // Example: an event at game time 1000 stores 1100, so events up to tick 1099 return here,
        // and at 1100 the pair may speak again.
        if (nextAllowed != null && nextAllowed > gameTime) {
            return;
        }
        COOLDOWNS.put(cooldownKey, gameTime + COOLDOWN_TICKS);

        // Produces keys such as mca_vamp_compat.dialogue.hunter.trade_refused, with the villager's
        // name as the argument.
        Component line = Component.translatable(
                "mca_vamp_compat.dialogue." + voice.key + "." + event,
                villager.getName()
        );
        if (actionBar) {
            player.displayClientMessage(line, true);
        } else {
            player.sendSystemMessage(line);
        }
    }

    private static FactionVoice voiceFor(VillagerEntityMCA villager) {
        // The order matters: a villager in several states speaks as a vampire first, then as a
        // hunter, then as a werewolf.
        if (McaVampireStateService.isVampire(villager)) {
            return FactionVoice.VAMPIRE;
        }
        if (McaHunterAlignmentService.isMcaHunterVillager(villager)) {
            return FactionVoice.HUNTER;
        }
        if (McaWerewolfStateService.isWerewolf(villager)) {
            return FactionVoice.WEREWOLF;
        }
        return null;
    }

    // Keyword heuristic that decides whether an interaction counts as small talk.
    private static boolean looksLikeConversation(String question, String answer) {
        // A null question or answer counts as empty. Lowercasing with Locale.ROOT makes the match
        // ignore case, and substring matching also catches words like chatter.
        String text = ((question == null ? "" : question) + " " + (answer == null ? "" : answer)).toLowerCase(Locale.ROOT);
        return text.contains("greet")
                || text.contains("chat")
                || text.contains("talk")
                || text.contains("hello")
                || text.contains("small")
                || text.contains("rumor")
                || text.contains("rumour")
                || text.contains("story");
    }

    private static void purge(long gameTime) {
        COOLDOWNS.entrySet().removeIf(entry -> entry.getValue() <= gameTime);
    }

    private enum FactionVoice {
        VAMPIRE("vampire"),
        HUNTER("hunter"),
        WEREWOLF("werewolf");

        private final String key;

        FactionVoice(String key) {
            this.key = key;
        }
    }

    private record DialogueCooldownKey(UUID playerUuid, UUID villagerUuid) {
    }
}
