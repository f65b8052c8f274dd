/*
 * Decides, for a player trading with a werewolf villager, whether the trade is blocked, which
 * message key explains it, and which faction's price multiplier applies. decide classifies the
 * player through McaVampireFactionService; shouldBlockTrade, tradeFaction and messageFor each call
 * it again and read one field of the result. adjustedSpecialPrice turns the chosen faction into a
 * multiplier and hands the stacking arithmetic to McaTradePriceStackingUtil.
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

public final class McaWerewolfTradeService {
    private McaWerewolfTradeService() {
    }

    /**
     * Vampire and hunter-trade roles take precedence: a werewolf who is also either of those is
     * not served by werewolf trade rules.
     */
    public static boolean isWerewolfTradeVillager(VillagerEntityMCA villager) {
        return villager != null
                && !McaVampireStateService.isVampire(villager)
                && !McaHunterTradeService.isHunterTradeVillager(villager)
                && McaWerewolfStateService.isWerewolf(villager);
    }

    /**
     * A disguised vampire is treated as a human only when both disguise settings are on; otherwise
     * they get the vampire decision. The werewolf context is checked before the faction switch, so
     * a werewolf context with any real faction other than TRANSFORMED_WEREWOLF is priced as
     * WEREWOLF.
     */
    public static TradeDecision decide(Player player) {
        PlayerFactionContext context = McaVampireFactionService.classifyPlayerContext(player);
        if (context.vampireDisguised()) {
            if (McaVampirismCompatConfig.werewolfVillagerDisguisedVampireCanTrade()
                    && McaVampirismCompatConfig.werewolfVillagerDisguisedVampireUsesHumanPrices()) {
                // Example: werewolfVillagersTradeWithHumans is false, so blocked is true and the
                // generic key is used; when trade is allowed, the key is null.
                boolean blocked = !McaVampirismCompatConfig.werewolfVillagersTradeWithHumans();
                McaVampirismCompat.debugLog(
                        "[WEREWOLF-TRADE] disguise active realFaction={} effectiveFaction={} using=HUMAN_PRICES",
                        context.realFaction(),
                        PlayerFaction.HUMAN_DISGUISED);
                return new TradeDecision(
                        blocked,
                        blocked ? "mca_vamp_compat.trade.werewolf_blocked.generic" : null,
                        PlayerFaction.HUMAN_DISGUISED,
                        "DISGUISED_AS_HUMAN");
            }
            return vampireDecision();
        }

        PlayerFaction faction = context.realFaction();
        if (context.werewolf()) {
            return new TradeDecision(
                    !McaVampirismCompatConfig.werewolfVillagersTradeWithWerewolves(),
                    "mca_vamp_compat.trade.werewolf_blocked.generic",
                    faction == PlayerFaction.TRANSFORMED_WEREWOLF
                            ? PlayerFaction.TRANSFORMED_WEREWOLF
                            : PlayerFaction.WEREWOLF,
                    faction == PlayerFaction.TRANSFORMED_WEREWOLF
                            ? PlayerFaction.TRANSFORMED_WEREWOLF.name()
                            : PlayerFaction.WEREWOLF.name());
        }

        // HUMAN_DISGUISED and UNKNOWN keep their own priceFaction but report HUMAN as the reason;
        // a hunter's block follows its own setting rather than a trade-with setting.
        return switch (faction) {
            case VAMPIRE -> vampireDecision();
            case HUNTER -> new TradeDecision(
                    McaVampirismCompatConfig.werewolfVillagersBlockHunterTrading(),
                    "mca_vamp_compat.trade.werewolf_blocked.hunter",
                    PlayerFaction.HUNTER,
                    PlayerFaction.HUNTER.name());
            case WEREWOLF, TRANSFORMED_WEREWOLF -> new TradeDecision(
                    !McaVampirismCompatConfig.werewolfVillagersTradeWithWerewolves(),
                    "mca_vamp_compat.trade.werewolf_blocked.generic",
                    faction,
                    faction.name());
            case HUMAN_DISGUISED, HUMAN, UNKNOWN -> new TradeDecision(
                    !McaVampirismCompatConfig.werewolfVillagersTradeWithHumans(),
                    "mca_vamp_compat.trade.werewolf_blocked.generic",
                    faction,
                    PlayerFaction.HUMAN.name());
        };
    }

    /**
     * Each call reclassifies the player, so these helpers can disagree if the player's context
     * changes between calls.
     */
    public static boolean shouldBlockTrade(Player player) {
        return decide(player).blocked();
    }

    public static PlayerFaction tradeFaction(Player player) {
        return decide(player).priceFaction();
    }

    /**
     * The key is null only on the allowed disguise path, so this falls back to the generic message
     * there.
     */
    public static String messageFor(Player player) {
        TradeDecision decision = decide(player);
        return decision.messageKey() == null ? "mca_vamp_compat.trade.werewolf_blocked.generic" : decision.messageKey();
    }

    /**
     * The werewolf discount becomes max(0.05, 1 - discount). For example, a discount of 0.3 gives
     * 0.7, and a discount of 1.2 gives -0.2, which is clamped to 0.05. Other factions use their
     * configured multiplier unchanged.
     */
    public static double getTradeMultiplier(PlayerFaction faction) {
        return switch (faction) {
            case HUNTER -> McaVampirismCompatConfig.werewolfVillagerHunterPriceMultiplier();
            case VAMPIRE -> McaVampirismCompatConfig.werewolfVillagerVampirePriceMultiplier();
            case WEREWOLF, TRANSFORMED_WEREWOLF ->
                    Math.max(0.05, 1.0 - McaVampirismCompatConfig.werewolfVillagerWerewolfDiscount());
            case HUMAN_DISGUISED, HUMAN, UNKNOWN -> McaVampirismCompatConfig.werewolfVillagerHumanPriceMultiplier();
        };
    }

    /**
     * An offer with an empty first cost keeps its current special price difference. The base count
     * read here is used only for logging; the actual price comes from the stacking utility.
     */
    public static int adjustedSpecialPrice(MerchantOffer offer, PlayerFaction faction) {
        ItemStack baseStack = offer.getBaseCostA();
        if (baseStack.isEmpty()) {
            return offer.getSpecialPriceDiff();
        }

        int base = baseStack.getCount();
        double multiplier = getTradeMultiplier(faction);
        logPriceCalculation(faction, base, multiplier);

        return McaTradePriceStackingUtil.calculateStackedSpecialPrice(offer, multiplier, "WEREWOLF", faction);
    }

    private static TradeDecision vampireDecision() {
        return new TradeDecision(
                McaVampirismCompatConfig.werewolfVillagersBlockVampireTrading(),
                "mca_vamp_compat.trade.werewolf_blocked.vampire",
                PlayerFaction.VAMPIRE,
                PlayerFaction.VAMPIRE.name());
    }

    private static void logPriceCalculation(PlayerFaction faction, int base, double multiplier) {
        if (faction == PlayerFaction.WEREWOLF || faction == PlayerFaction.TRANSFORMED_WEREWOLF) {
            McaVampirismCompat.debugLog(
                    "[WEREWOLF-TRADE] price calc faction={} base={} discount={} multiplier={}",
                    faction,
                    base,
                    McaVampirismCompatConfig.werewolfVillagerWerewolfDiscount(),
                    multiplier);
        } else {
            McaVampirismCompat.debugLog("[WEREWOLF-TRADE] price calc faction={} base={} multiplier={}", faction, base, multiplier);
        }
    }

    /**
     * messageKey may be null when trade is allowed; priceFaction selects the multiplier, and
     * reason is only a label.
     */
    public record TradeDecision(
            boolean blocked,
            String messageKey,
            PlayerFaction priceFaction,
            String reason
    ) {
    }
}
