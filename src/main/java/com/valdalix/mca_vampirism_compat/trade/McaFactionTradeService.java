/*
 * Decides whether an MCA villager's trade screen may open for a player and, when it is allowed,
 * prepares a faction-priced trade session. Interaction hooks first filter for villagers the mod
 * handles: ones being cured, vampires, hunter trade villagers and werewolf trade villagers.
 * shouldCancelMcaTradeOpening runs before the trade opens; when it refuses, it shows a translated
 * message, plays refusal dialogue and clears the trade context. prepareNativeMcaTrade runs for
 * allowed trades, marks the attempt and opens a session for server players. The blocking and
 * message methods check cure state, then hunter villagers, then werewolf villagers, and fall back
 * to vampire faction rules; the price and faction lookups follow the same order without the cure
 * step.
 */
package com.valdalix.mca_vampirism_compat.trade;

import com.valdalix.mca_vampirism_compat.McaVampirismCompat;
import com.valdalix.mca_vampirism_compat.capability.ModCapabilities;
import com.valdalix.mca_vampirism_compat.config.McaVampirismCompatConfig;
import com.valdalix.mca_vampirism_compat.faction.PlayerFaction;
import com.valdalix.mca_vampirism_compat.faction.PlayerFactionContext;
import com.valdalix.mca_vampirism_compat.service.McaHunterTradeService;
import com.valdalix.mca_vampirism_compat.service.McaTradeContextService;
import com.valdalix.mca_vampirism_compat.service.McaVampireCureService;
import com.valdalix.mca_vampirism_compat.service.McaVampireFactionService;
import com.valdalix.mca_vampirism_compat.service.McaVampireStateService;
import com.valdalix.mca_vampirism_compat.service.McaWerewolfTradeService;
import com.valdalix.mca_vampirism_compat.social.McaFactionContextualDialogueService;
import com.valdalix.mca_vampirism_compat.trait.McaTraitBridge;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

public final class McaFactionTradeService {
    /**
     * Translation keys returned by messageFor and shown through Component.translatable when a
     * trade is refused.
     */
    public static final String VAMPIRE_ALLY = "mca_vamp_compat.trade.vampire_ally";
    public static final String CONVERSION_PENALTY_CLEARED = "mca_vamp_compat.trade.conversion_penalty_cleared";
    public static final String HUMAN_MARKUP_ACTIVE = "mca_vamp_compat.trade.human_markup_active";
    public static final String WEREWOLF_BLOCKED = "mca_vamp_compat.trade.werewolf_blocked";
    public static final String HUNTER_BLOCKED = "mca_vamp_compat.trade.hunter_blocked";
    public static final String ONLY_VAMPIRES = "mca_vamp_compat.trade.only_vampires";

    private McaFactionTradeService() {
    }

    /**
     * Runs only on the server and only for MCA villagers. A sneaking player skips trade handling,
     * but a vampire villager still gets its vampire state ensured. For handled villagers the event
     * is only logged and never cancelled.
     */
    public static void onInteractionEvent(PlayerInteractEvent.EntityInteract event) {
        Level level = event.getLevel();
        if (level.isClientSide || !(event.getTarget() instanceof VillagerEntityMCA villager)) {
            return;
        }
        if (isSneaking(event.getEntity())) {
            if (McaVampireStateService.isVampire(villager)) {
                McaVampireStateService.ensureVampireState(villager);
            }
            return;
        }
        if (!shouldHandleMcaTrade(villager)) {
            return;
        }

        debugTradeState("PlayerInteractEvent", event.getEntity(), villager);
    }

    /**
     * Returns null on every path, so it never supplies an interaction result. The sneaking,
     * off-hand and handled checks only decide whether the state gets logged.
     */
    public static InteractionResult onMobInteractHead(
            Player player,
            VillagerEntityMCA villager,
            InteractionHand hand
    ) {
        if (isSneaking(player)) {
            return null;
        }
        if (hand != InteractionHand.MAIN_HAND) {
            return null;
        }
        if (!shouldHandleMcaTrade(villager)) {
            return null;
        }

        debugTradeState("MCA social interaction", player, villager);
        return null;
    }

    /**
     * Logs for every villager, before the handled check. Returns true only when shouldBlockTrade
     * refuses. The true argument to displayClientMessage shows the text above the hotbar rather
     * than in chat, and the refusal dialogue needs a ServerPlayer.
     */
    public static boolean shouldCancelMcaTradeOpening(Player player, VillagerEntityMCA villager) {
        debugTradeState("MCA trade option selected", player, villager);
        if (!shouldHandleMcaTrade(villager)) {
            return false;
        }

        if (shouldBlockTrade(player, villager)) {
            player.displayClientMessage(Component.translatable(messageFor(player, villager)), true);
            if (player instanceof ServerPlayer serverPlayer) {
                McaFactionContextualDialogueService.onTradeRefused(serverPlayer, villager);
            }
            logTradeBlocked(player, villager);
            // Clears the MCA trade context for this player and villager, so a refused trade leaves
            // none behind.
            McaTradeContextService.clearMcaTradeContext(player, villager);
            return true;
        }
        return false;
    }

    /**
     * Repeats the handled and blocked checks, so this does nothing for an unhandled villager or a
     * refused player. The attempt is marked, and vampire special trades are ensured, before the
     * session opens. The faction uses the same villager-type routing as tradeFaction.
     */
    public static void prepareNativeMcaTrade(Player player, VillagerEntityMCA villager) {
        if (!shouldHandleMcaTrade(villager) || shouldBlockTrade(player, villager)) {
            return;
        }
        McaTradeContextService.markMcaTradeAttempt(player, villager);
        PlayerFaction faction = tradeFaction(player, villager);
        if (McaVampireStateService.isVampire(villager)) {
            McaVampireSpecialTradeService.ensureForVampire(villager);
        }
        McaVampireFactionService.debugClassification(player, faction, "MCA_TRADE_OPTION");
        McaVampirismCompat.debugLog("[TRADE] native MCA trade allowed faction={} villager={}", faction, villager.getUUID());
        if (player instanceof ServerPlayer serverPlayer) {
            McaFactionTradeSession.open(serverPlayer, villager, faction);
        } else {
            McaVampirismCompat.debugLog("[TRADE] native MCA session skipped reason=NOT_SERVER_PLAYER player={} villager={}",
                    player.getName().getString(), villager.getUUID());
        }
    }

    /**
     * An active cure block wins first, then hunter villager rules, then werewolf villager rules,
     * then the vampire faction check. A villager that passes both the hunter and the werewolf test
     * is judged by hunter rules only.
     */
    public static boolean shouldBlockTrade(Player player, VillagerEntityMCA villager) {
        if (McaVampireCureService.shouldBlockTrade(villager)) {
            return true;
        }
        if (McaHunterTradeService.isHunterTradeVillager(villager)) {
            return McaHunterTradeService.shouldBlockTrade(player);
        }
        if (McaWerewolfTradeService.isWerewolfTradeVillager(villager)) {
            return McaWerewolfTradeService.shouldBlockTrade(player);
        }
        return McaVampireFactionService.isTradeBlocked(player, villager);
    }

    /**
     * Uses the same villager-type order as shouldBlockTrade but has no cure step; each service
     * result is cast to float.
     */
    public static float getTradePriceMultiplier(Player player, VillagerEntityMCA villager) {
        if (McaHunterTradeService.isHunterTradeVillager(villager)) {
            return (float) McaHunterTradeService.getTradeMultiplier(McaHunterTradeService.tradeFaction(player));
        }
        if (McaWerewolfTradeService.isWerewolfTradeVillager(villager)) {
            return (float) McaWerewolfTradeService.getTradeMultiplier(McaWerewolfTradeService.tradeFaction(player));
        }
        return (float) McaVampireFactionService.getTradeMultiplier(player, villager);
    }

    /**
     * False for an ordinary villager that is not curing, not a vampire and neither a hunter nor a
     * werewolf trade villager; the hooks above then skip it.
     */
    public static boolean shouldHandleMcaTrade(VillagerEntityMCA villager) {
        return McaVampireCureService.isCuring(villager)
                || McaVampireStateService.isVampire(villager)
                || McaHunterTradeService.isHunterTradeVillager(villager)
                || McaWerewolfTradeService.isWerewolfTradeVillager(villager);
    }

    public static PlayerFaction resolveTradeFaction(Player player, VillagerEntityMCA villager) {
        return tradeFaction(player, villager);
    }

    /**
     * Does nothing for a null player. Otherwise it closes both the faction trade session and the
     * native trade cycle session for this player's UUID, with the reason text "player logout".
     */
    public static void closeWrappedTradeSession(Player player) {
        if (player == null) {
            return;
        }
        McaFactionTradeSession.closeForPlayer(player.getUUID(), "player logout");
        McaNativeTradeCycleSession.closeForPlayer(player.getUUID(), "player logout");
    }

    public static void clearTradeContext(Player player, VillagerEntityMCA villager) {
        McaTradeContextService.clearMcaTradeContext(player, villager);
    }

    /**
     * hasTradeOffers is queried only on the server and reads false on the client. A villager
     * without the capability reports false for both conversion flags.
     */
    public static void debugTradeState(String method, Player player, VillagerEntityMCA villager) {
        logPlayerFactionContext(player);
        boolean hasTradeOffers = !villager.level().isClientSide && villager.hasTradeOffers();
        boolean vampireConverted = ModCapabilities.get(villager).map(state -> state.isConverted()).orElse(false);
        boolean werewolfConverted = ModCapabilities.get(villager).map(state -> state.isWerewolfConverted()).orElse(false);
        McaVampirismCompat.debugLog("[TRADE] method={} player={} faction={} villager={} isVampire={} isHunter={} isWerewolf={} vampireTrait={} vampireConverted={} werewolfTrait={} werewolfConverted={} hasTradeOffers={}",
                method,
                player.getName().getString(),
                tradeFaction(player, villager),
                villager.getUUID(),
                McaVampireStateService.isVampire(villager),
                McaHunterTradeService.isHunterTradeVillager(villager),
                McaWerewolfTradeService.isWerewolfTradeVillager(villager),
                McaTraitBridge.hasVampireTrait(villager),
                vampireConverted,
                McaTraitBridge.hasWerewolfTrait(villager),
                werewolfConverted,
                hasTradeOffers);
    }

    /**
     * Follows shouldBlockTrade's villager-type order, then checks the conversion bite case before
     * any faction rule. Example: with the only-vampires option on, a HUNTER player gets
     * ONLY_VAMPIRES even if hunter blocking is also on; with that option off, a HUNTER gets
     * HUNTER_BLOCKED or HUMAN_MARKUP_ACTIVE depending on the hunter blocking option.
     */
    public static String messageFor(Player player, VillagerEntityMCA villager) {
        if (McaVampireCureService.shouldBlockTrade(villager)) {
            return "mca_vamp_compat.cure.in_progress";
        }
        if (McaHunterTradeService.isHunterTradeVillager(villager)) {
            return McaHunterTradeService.messageFor(player);
        }
        if (McaWerewolfTradeService.isWerewolfTradeVillager(villager)) {
            return McaWerewolfTradeService.messageFor(player);
        }
        // This call also writes a debug line when it returns true. A player who converted this
        // villager gets CONVERSION_PENALTY_CLEARED whatever their faction.
        if (clearConversionBitePenaltyIfSafe(player, villager)) {
            return CONVERSION_PENALTY_CLEARED;
        }
        // Uses the vampire service's classification directly, because hunter and werewolf
        // villagers have already returned above.
        PlayerFaction faction = McaVampireFactionService.tradeFaction(player);
        if (McaVampirismCompatConfig.vampireVillagersTradeOnlyWithVampires()
                && faction != PlayerFaction.VAMPIRE) {
            return ONLY_VAMPIRES;
        }
        return switch (faction) {
            case VAMPIRE -> VAMPIRE_ALLY;
            case HUNTER -> McaVampirismCompatConfig.blockHunterTrading() ? HUNTER_BLOCKED : HUMAN_MARKUP_ACTIVE;
            case TRANSFORMED_WEREWOLF -> McaVampirismCompatConfig.blockWerewolfTrading() ? WEREWOLF_BLOCKED : HUMAN_MARKUP_ACTIVE;
            case WEREWOLF -> HUMAN_MARKUP_ACTIVE;
            case HUMAN_DISGUISED, HUMAN, UNKNOWN -> HUMAN_MARKUP_ACTIVE;
        };
    }

    /**
     * True only for a vampire villager whose stored state says it was bitten by a vampire player,
     * that the bite caused the conversion, and that the last biting player's UUID equals this
     * player's. A missing capability or a missing UUID gives false.
     */
    public static boolean wasConvertedByPlayer(Player player, VillagerEntityMCA villager) {
        if (player == null || !McaVampireStateService.isVampire(villager)) {
            return false;
        }
        return ModCapabilities.get(villager)
                .map(state -> state.wasBittenByVampirePlayer()
                    && state.isBiteWasConversionCause()
                    && state.getLastVampirePlayerBiteUuid().map(player.getUUID()::equals).orElse(false))
                .orElse(false);
    }

    public static boolean clearConversionBitePenaltyIfSafe(Player player, VillagerEntityMCA villager) {
        // Both config options must be on. Because && short-circuits, wasConvertedByPlayer runs
        // only in that case, and a null player makes it false, so the log line never reads a null
        // player.
        boolean cleared = McaVampirismCompatConfig.clearVampireBiteReputationPenaltyOnConversion()
                && McaVampirismCompatConfig.neutralizeConversionBitePenaltyForVampires()
                && wasConvertedByPlayer(player, villager);
        if (cleared) {
            McaVampirismCompat.debugLog("[TRADE] conversion bite penalty neutralized player={} villager={}",
                    player.getName().getString(), villager.getUUID());
        }
        return cleared;
    }

    /**
     * VAMPIRE, disguised, human and unknown players are all logged with the reason CONFIG; the
     * other factions log their own label.
     */
    private static String blockReason(Player player) {
        return switch (McaVampireFactionService.tradeFaction(player)) {
            case VAMPIRE, HUMAN_DISGUISED, HUMAN, UNKNOWN -> "CONFIG";
            case HUNTER -> "HUNTER";
            case TRANSFORMED_WEREWOLF -> "TRANSFORMED_WEREWOLF";
            case WEREWOLF -> "WEREWOLF_NOT_TRANSFORMED";
        };
    }

    /**
     * Hunter trade villagers are checked first and, like werewolf trade villagers, classify the
     * player through their own service; every other villager uses the vampire faction service.
     */
    private static PlayerFaction tradeFaction(Player player, VillagerEntityMCA villager) {
        if (McaHunterTradeService.isHunterTradeVillager(villager)) {
            return McaHunterTradeService.tradeFaction(player);
        }
        if (McaWerewolfTradeService.isWerewolfTradeVillager(villager)) {
            return McaWerewolfTradeService.tradeFaction(player);
        }
        return McaVampireFactionService.tradeFaction(player);
    }

    /**
     * Logs the player's real faction, the transformed flag and the effective faction, all taken
     * from one classification.
     */
    private static void logPlayerFactionContext(Player player) {
        PlayerFactionContext context = McaVampireFactionService.classifyPlayerContext(player);
        McaVampirismCompat.debugLog("[TRADE] faction context player={} realFaction={} transformed={} effectiveFaction={}",
                player.getName().getString(),
                context.realFaction(),
                context.transformedWerewolf(),
                context.effectiveFaction());
    }

    /**
     * Checks in the same order as shouldBlockTrade and returns after the first match, so exactly
     * one reason line is logged per refusal.
     */
    private static void logTradeBlocked(Player player, VillagerEntityMCA villager) {
        if (McaVampireCureService.shouldBlockTrade(villager)) {
            McaVampirismCompat.debugLog("[CURE] trade blocked villager={} reason=CURING", villager.getUUID());
            return;
        }
        if (McaHunterTradeService.isHunterTradeVillager(villager)) {
            McaHunterTradeService.TradeDecision decision = McaHunterTradeService.decide(player);
            McaVampirismCompat.debugLog("[HUNTER-TRADE] trade blocked faction={} reason=HUNTER_VILLAGER_REFUSES_{}",
                    decision.priceFaction(),
                    decision.reason());
            return;
        }
        if (McaWerewolfTradeService.isWerewolfTradeVillager(villager)) {
            McaWerewolfTradeService.TradeDecision decision = McaWerewolfTradeService.decide(player);
            McaVampirismCompat.debugLog("[WEREWOLF-TRADE] trade blocked faction={} reason=WEREWOLF_VILLAGER_REFUSES_{}",
                    decision.priceFaction(),
                    decision.reason());
            return;
        }
        McaVampirismCompat.debugLog("[TRADE] MCA TRADE BLOCKED reason={}", blockReason(player));
    }

    /**
     * Either the shift key state or the crouching pose counts as sneaking.
     */
    private static boolean isSneaking(Player player) {
        return player.isShiftKeyDown() || player.isCrouching();
    }
}
