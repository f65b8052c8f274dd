package com.valdalix.mca_vampirism_compat.trade;

import com.valdalix.mca_vampirism_compat.McaVampirismCompat;
import com.valdalix.mca_vampirism_compat.faction.PlayerFaction;
import com.valdalix.mca_vampirism_compat.service.McaHunterTradeService;
import com.valdalix.mca_vampirism_compat.service.McaWerewolfTradeService;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;

/**
 * Creates temporary faction-specific offer copies for a single MCA shop screen.
 *
 * <p>Prices are only written to the copies, never back to the original MCA offers.</p>
 */
public final class McaVampireTradeOfferMapper {
    private McaVampireTradeOfferMapper() {
    }

    /**
     * Result of a copy/adjust pass.
     *
     * @param adjustedOffers temporary offers sent to the GUI
     * @param adjustedIndexToOriginalIndex maps the GUI offer index back to the
     *                                    original MCA offer index
     */
    public record MappedOffers(MerchantOffers adjustedOffers, Map<Integer, Integer> adjustedIndexToOriginalIndex) {
    }

    public static MappedOffers copyAndAdjust(MerchantOffers originalOffers, PlayerFaction faction) {
        return copyAndAdjust(originalOffers, faction, false);
    }

    public static MappedOffers copyAndAdjustForHunter(MerchantOffers originalOffers, PlayerFaction faction) {
        return copyAndAdjust(originalOffers, faction, TradeMode.HUNTER);
    }

    public static MappedOffers copyAndAdjustForWerewolf(MerchantOffers originalOffers, PlayerFaction faction) {
        return copyAndAdjust(originalOffers, faction, TradeMode.WEREWOLF);
    }

    /**
     * false selects vampire pricing and true selects hunter pricing. Werewolf mode is reached only
     * through the TradeMode overload.
     */
    private static MappedOffers copyAndAdjust(MerchantOffers originalOffers, PlayerFaction faction, boolean hunterTrade) {
        return copyAndAdjust(originalOffers, faction, hunterTrade ? TradeMode.HUNTER : TradeMode.VAMPIRE);
    }

    /**
     * Each special price is computed on and written to a fresh copy of the
     * original MCA offer; the original offers stay untouched.
     */
    private static MappedOffers copyAndAdjust(MerchantOffers originalOffers, PlayerFaction faction, TradeMode tradeMode) {
        MerchantOffers adjustedOffers = new MerchantOffers();
        Map<Integer, Integer> adjustedToOriginal = new HashMap<>();
        // A null or empty source gives an empty list and an empty map, never null.
        if (originalOffers == null || originalOffers.isEmpty()) {
            return new MappedOffers(adjustedOffers, adjustedToOriginal);
        }

        for (int originalIndex = 0; originalIndex < originalOffers.size(); originalIndex++) {
            MerchantOffer original = originalOffers.get(originalIndex);
            MerchantOffer adjusted = copyOffer(original);
            // The price is computed from the copy, so any price state already on the original is
            // carried into the calculation.
            int adjustedSpecial = switch (tradeMode) {
                case VAMPIRE -> McaVampireTradePriceCalculator.adjustedSpecialPrice(adjusted, faction);
                case HUNTER -> McaHunterTradeService.adjustedSpecialPrice(adjusted, faction);
                case WEREWOLF -> McaWerewolfTradeService.adjustedSpecialPrice(adjusted, faction);
            };
            adjusted.setSpecialPriceDiff(adjustedSpecial);

            // Every original offer is added, so the adjusted index equals the original index (e.g.
            // 3 maps to 3). The map still keeps that pairing explicit.
            int adjustedIndex = adjustedOffers.size();
            adjustedOffers.add(adjusted);
            adjustedToOriginal.put(adjustedIndex, originalIndex);

            McaVampirismCompat.debugLog(
                    "[TRADE-WRAPPER] offer={} originalBase={} adjustedCost={} faction={}",
                    adjustedIndex,
                    original.getBaseCostA().isEmpty() ? 0 : original.getBaseCostA().getCount(),
                    adjusted.getCostA().getCount(),
                    faction);
        }

        return new MappedOffers(adjustedOffers, adjustedToOriginal);
    }

    private enum TradeMode {
        VAMPIRE,
        HUNTER,
        WEREWOLF
    }

    private static MerchantOffer copyOffer(MerchantOffer original) {
        return original.copy();
    }
}
