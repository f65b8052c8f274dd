/*
 * Turns the player's faction into a TradeDecision (blocked flag, message key, faction used for
 * pricing, reason tag), then turns that faction into a price multiplier applied to merchant offers
 * through McaTradePriceStackingUtil. A disguised vampire gets human treatment only when two config
 * flags allow it; otherwise it is judged as a vampire. shouldBlockTrade, tradeFaction and
 * messageFor each call decide again, so using all three classifies the player three times.
 */
package com.valdalix.mca_vampirism_compat.service;

import com.valdalix.mca_vampirism_compat.McaVampirismCompat;
import com.valdalix.mca_vampirism_compat.config.McaVampirismCompatConfig;
import com.valdalix.mca_vampirism_compat.faction.PlayerFaction;
import com.valdalix.mca_vampirism_compat.faction.PlayerFactionContext;
import com.valdalix.mca_vampirism_compat.trade.McaTradePriceStackingUtil;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.MerchantOffer;

/**
 * Decides how a player's faction affects trading and price multipliers with hunter villagers.
 */
public final class McaHunterTradeService {
    private McaHunterTradeService() {}

    /**
     * Null and vampire villagers return false; otherwise the answer is hunter alignment.
     */
    public static boolean isHunterTradeVillager(VillagerEntityMCA villager) {
        return villager != null
                && !McaVampireStateService.isVampire(villager)
                && McaHunterAlignmentService.isMcaHunterVillager(villager);
    }

    public static TradeDecision decide(Player player) {
        PlayerFactionContext context = McaVampireFactionService.classifyPlayerContext(player);
        if (context.vampireDisguised()) {
            if (McaVampirismCompatConfig.hunterVillagerDisguisedVampireCanTrade()
                    && McaVampirismCompatConfig.hunterVillagerDisguisedVampireUsesHumanPrices()) {
                // A disguised vampire on human terms is blocked only if hunter villagers refuse to
                // trade with humans.
                boolean blocked = !McaVampirismCompatConfig.hunterVillagersTradeWithHumans();
                McaVampirismCompat.debugLog("[HUNTER-TRADE] disguise active realFaction={} effectiveFaction={} using=HUMAN_PRICES",
                        context.realFaction(),
                        PlayerFaction.HUMAN_DISGUISED);
                return new TradeDecision(
                        blocked,
                        blocked ? "mca_vamp_compat.trade.hunter_blocked.generic" : null,
                        PlayerFaction.HUMAN_DISGUISED,
                        "DISGUISED_AS_HUMAN"
                );
            }
            // Reached when disguised trading or human prices are off, so the disguise gives no
            // benefit.
            return vampireDecision();
        }

        return switch (context.realFaction()) {
            case VAMPIRE -> vampireDecision();
            // The message key is filled in even when trading is allowed; only the blocked flag
            // decides whether it is shown.
            case HUNTER -> new TradeDecision(
                    !McaVampirismCompatConfig.hunterVillagersTradeWithHunters(),
                    "mca_vamp_compat.trade.hunter_blocked.generic",
                    PlayerFaction.HUNTER,
                    "HUNTER"
            );
            case TRANSFORMED_WEREWOLF -> new TradeDecision(
                    McaVampirismCompatConfig.hunterVillagersBlockTransformedWerewolfTrading(),
                    "mca_vamp_compat.trade.hunter_blocked.werewolf",
                    PlayerFaction.TRANSFORMED_WEREWOLF,
                    "TRANSFORMED_WEREWOLF"
            );
            case HUMAN, WEREWOLF, HUMAN_DISGUISED, UNKNOWN -> new TradeDecision(
                    !McaVampirismCompatConfig.hunterVillagersTradeWithHumans(),
                    "mca_vamp_compat.trade.hunter_blocked.generic",
                    context.realFaction(),
                    "HUMAN"
            );
        };
    }

    public static boolean shouldBlockTrade(Player player) {
        return decide(player).blocked();
    }

    public static PlayerFaction tradeFaction(Player player) {
        return decide(player).priceFaction();
    }

    /**
     * Falls back to the generic key when the decision has none, as in the unblocked
     * disguised-human case.
     */
    public static String messageFor(Player player) {
        TradeDecision decision = decide(player);
        return decision.messageKey() == null
                ? "mca_vamp_compat.trade.hunter_blocked.generic"
                : decision.messageKey();
    }

    public static double getTradeMultiplier(PlayerFaction faction) {
        return switch (faction) {
            case VAMPIRE -> McaVampirismCompatConfig.hunterVillagerVampirePriceMultiplier();
            case TRANSFORMED_WEREWOLF -> McaVampirismCompatConfig.hunterVillagerWerewolfPriceMultiplier();
            // The hunter discount is taken off 1.0 with a floor of 0.05: a discount of 0.25 gives
            // 0.75, and a discount of 1.0 or more gives 0.05.
            case HUNTER -> Math.max(0.05D, 1.0D - McaVampirismCompatConfig.hunterVillagerHunterDiscount());
            case WEREWOLF, HUMAN_DISGUISED, HUMAN, UNKNOWN -> McaVampirismCompatConfig.hunterVillagerHumanPriceMultiplier();
        };
    }

    /**
     * An offer with an empty first cost keeps its current special price unchanged. Otherwise the
     * base count is used only for logging, and the stacked price comes from
     * McaTradePriceStackingUtil with the faction's multiplier.
     */
    public static int adjustedSpecialPrice(MerchantOffer offer, PlayerFaction faction) {
        ItemStack baseStack = offer.getBaseCostA();
        if (baseStack.isEmpty()) {
            return offer.getSpecialPriceDiff();
        }

        int base = baseStack.getCount();
        double multiplier = getTradeMultiplier(faction);
        logPriceCalculation(faction, base, multiplier);
        return McaTradePriceStackingUtil.calculateStackedSpecialPrice(offer, multiplier, "HUNTER", faction);
    }

    private static TradeDecision vampireDecision() {
        return new TradeDecision(
                McaVampirismCompatConfig.hunterVillagersBlockVampireTrading(),
                "mca_vamp_compat.trade.hunter_blocked.vampire",
                PlayerFaction.VAMPIRE,
                "VAMPIRE"
        );
    }

    private static void logPriceCalculation(PlayerFaction faction, int base, double multiplier) {
        if (faction == PlayerFaction.HUNTER) {
            McaVampirismCompat.debugLog("[HUNTER-TRADE] price calc faction=HUNTER base={} discount={} multiplier={}",
                    base,
                    McaVampirismCompatConfig.hunterVillagerHunterDiscount(),
                    multiplier);
        } else {
            McaVampirismCompat.debugLog("[HUNTER-TRADE] price calc faction={} base={} multiplier={}",
                    faction,
                    base,
                    multiplier);
        }
    }

    /**
     * priceFaction is the faction passed to getTradeMultiplier; reason is a tag for logs and
     * callers.
     */
    public record TradeDecision(boolean blocked, String messageKey, PlayerFaction priceFaction, String reason) {
    }
}
