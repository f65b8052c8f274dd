/*
 * Turns a player's faction into a price multiplier taken from config and applies it to a merchant
 * offer. multiplierFor maps each faction to its configured factor. adjustedSpecialPrice hands that
 * factor to McaTradePriceStackingUtil, which returns the offer's new special price diff, and it
 * logs the inputs when the player is a vampire.
 */
package com.valdalix.mca_vampirism_compat.trade;

import com.valdalix.mca_vampirism_compat.McaVampirismCompat;
import com.valdalix.mca_vampirism_compat.config.McaVampirismCompatConfig;
import com.valdalix.mca_vampirism_compat.faction.PlayerFaction;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.MerchantOffer;

public final class McaVampireTradePriceCalculator {
    private McaVampireTradePriceCalculator() {}

    public static float multiplierFor(PlayerFaction faction) {
        return switch (faction) {
            // Vampires pay 1 minus the configured discount, floored at 0.05 so the factor stays
            // positive: a discount of 0.3 gives 0.7, and a discount of 1.2 gives 0.05.
            case VAMPIRE -> (float) Math.max(0.05D, 1.0D - McaVampirismCompatConfig.vampirePlayerTradeDiscount());
            case HUNTER -> (float) McaVampirismCompatConfig.hunterTradePriceMultiplier();
            case WEREWOLF, HUMAN_DISGUISED, HUMAN, UNKNOWN -> (float) McaVampirismCompatConfig.humanTradePriceMultiplier();
            case TRANSFORMED_WEREWOLF -> (float) McaVampirismCompatConfig.werewolfTradePriceMultiplier();
        };
    }

    public static int adjustedSpecialPrice(MerchantOffer offer, PlayerFaction faction) {
        ItemStack baseStack = offer.getBaseCostA();
        // An offer with an empty first cost item keeps its current special price diff, and no
        // multiplier is computed.
        if (baseStack.isEmpty()) return offer.getSpecialPriceDiff();
        float multiplier = multiplierFor(faction);
        if (faction == PlayerFaction.VAMPIRE) {
            McaVampirismCompat.debugLog(
                    "[TRADE-WRAPPER] price calc faction=VAMPIRE base={} discount={} multiplier={}",
                    baseStack.getCount(),
                    McaVampirismCompatConfig.vampirePlayerTradeDiscount(),
                    multiplier);
        }
        return McaTradePriceStackingUtil.calculateStackedSpecialPrice(offer, multiplier, "VAMPIRE", faction);
    }
}
