/*
 * Computes a merchant offer's special price difference so that a faction multiplier is layered on
 * top of the adjustment the offer already carries rather than replacing it.
 */
package com.valdalix.mca_vampirism_compat.trade;

import com.valdalix.mca_vampirism_compat.McaVampirismCompat;
import com.valdalix.mca_vampirism_compat.faction.PlayerFaction;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.MerchantOffer;

public final class McaTradePriceStackingUtil {
    private McaTradePriceStackingUtil() {}

    /**
     * Returns the new difference to store; the final cost is only logged. Example: base 10,
     * current 12, existing diff 2, multiplier 0.5 gives desired 6, delta -6 and new diff -4.
     */
    public static int calculateStackedSpecialPrice(
            MerchantOffer copiedOffer,
            double multiplier,
            String villagerType,
            PlayerFaction playerFaction
    ) {
        ItemStack baseStack = copiedOffer.getBaseCostA();
        // With no base cost there is nothing to scale, so the existing difference is returned
        // unchanged.
        if (baseStack.isEmpty()) {
            return copiedOffer.getSpecialPriceDiff();
        }

        int existingDiff = copiedOffer.getSpecialPriceDiff();
        int base = baseStack.getCount();
        int current = copiedOffer.getCostA().getCount();
        int desired = calculateDesiredCostFromCurrentCost(current, multiplier, baseStack.getMaxStackSize());
        int factionDelta = desired - current;
        int newDiff = existingDiff + factionDelta;
        int finalCost = calculateCostWithSpecialDiff(copiedOffer, baseStack, newDiff);

        McaVampirismCompat.debugLog(
                "[TRADE] price stacking villagerType={} playerFaction={} base={} current={} existingDiff={} multiplier={} factionDelta={} newDiff={} final={}",
                villagerType, playerFaction, base, current, existingDiff, multiplier, factionDelta, newDiff, finalCost);
        return newDiff;
    }

    public static int calculateDesiredCostFromCurrentCost(int currentCost, double multiplier, int maxStackSize) {
        if (currentCost <= 0) {
            return 0;
        }

        // The multiplier is floored at 0.05 and the result clamped to 1..max stack size. For
        // example, current 3 with multiplier 0.1 rounds 0.3 to 0, which is raised to 1. A current
        // cost of zero or less gives 0.
        int adjusted = (int) Math.round(currentCost * Math.max(0.05, multiplier));
        return Math.max(1, Math.min(adjusted, Math.max(1, maxStackSize)));
    }

    private static int calculateCostWithSpecialDiff(MerchantOffer offer, ItemStack baseStack, int specialPriceDiff) {
        int base = baseStack.getCount();
        // Demand surcharge is floor(base × demand × priceMultiplier), never negative; it is added
        // to base and the special difference, then clamped to 1..max stack size.
        int demand = Math.max(0, (int) Math.floor(base * offer.getDemand() * offer.getPriceMultiplier()));
        return Math.max(1, Math.min(base + demand + specialPriceDiff, Math.max(1, baseStack.getMaxStackSize())));
    }
}
