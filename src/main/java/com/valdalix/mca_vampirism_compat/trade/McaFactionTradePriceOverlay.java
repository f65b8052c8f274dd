/*
 * Temporarily rewrites the special price diff of each offer in a MerchantOffers list and can put
 * the original values back. The constructor snapshots each offer's current special price diff into
 * an identity map. apply() then recomputes each diff, either through an injected calculator or
 * through the vampire, hunter or werewolf price rule picked by TradeKind, and restore() writes the
 * snapshot back. A boolean flag pairs the two calls, so a repeated apply() or restore() does
 * nothing until the other one has run. Offers added to the list after construction are not
 * tracked.
 */
package com.valdalix.mca_vampirism_compat.trade;

import com.valdalix.mca_vampirism_compat.faction.PlayerFaction;
import com.valdalix.mca_vampirism_compat.service.McaHunterTradeService;
import com.valdalix.mca_vampirism_compat.service.McaWerewolfTradeService;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.function.ToIntFunction;

import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;

public final class McaFactionTradePriceOverlay {
    private final MerchantOffers offers;
    private final PlayerFaction faction;
    private final TradeKind tradeKind;
    private final ToIntFunction<MerchantOffer> specialPriceCalculator;
    /**
     * Keyed by object identity, so two offers that compare equal are still snapshotted and
     * restored separately; contains() also tests identity, not equality.
     */
    private final Map<MerchantOffer, Integer> originalSpecialPrices = new IdentityHashMap<>();
    private boolean applied;

    private McaFactionTradePriceOverlay(MerchantOffers offers, PlayerFaction faction, TradeKind tradeKind) {
        this(offers, faction, tradeKind, null);
    }

    private McaFactionTradePriceOverlay(MerchantOffers offers, PlayerFaction faction, TradeKind tradeKind, ToIntFunction<MerchantOffer> specialPriceCalculator) {
        this.offers = offers;
        this.faction = faction;
        this.tradeKind = tradeKind;
        this.specialPriceCalculator = specialPriceCalculator;
        // A null offers list leaves the map empty, so apply() and restore() change nothing and
        // offers() returns null.
        if (offers != null) {
            for (MerchantOffer offer : offers) {
                this.originalSpecialPrices.put(offer, offer.getSpecialPriceDiff());
            }
        }
    }

    public static McaFactionTradePriceOverlay create(MerchantOffers offers, PlayerFaction faction, TradeKind tradeKind) {
        return new McaFactionTradePriceOverlay(offers, faction, tradeKind);
    }

    static McaFactionTradePriceOverlay createForTest(MerchantOffers offers, ToIntFunction<MerchantOffer> specialPriceCalculator) {
        return new McaFactionTradePriceOverlay(offers, PlayerFaction.UNKNOWN, TradeKind.VAMPIRE, specialPriceCalculator);
    }

    public void apply() {
        if (this.applied) {
            return;
        }
        for (Map.Entry<MerchantOffer, Integer> entry : this.originalSpecialPrices.entrySet()) {
            MerchantOffer offer = entry.getKey();
            // Resetting to the snapshot first means the price rule always starts from the original
            // diff, even if something else changed the offer after construction.
            offer.setSpecialPriceDiff(entry.getValue());
            offer.setSpecialPriceDiff(this.adjustedSpecialPrice(offer));
        }
        this.applied = true;
    }

    public void restore() {
        if (!this.applied) {
            return;
        }
        for (Map.Entry<MerchantOffer, Integer> entry : this.originalSpecialPrices.entrySet()) {
            entry.getKey().setSpecialPriceDiff(entry.getValue());
        }
        this.applied = false;
    }

    public boolean contains(MerchantOffer offer) {
        return this.originalSpecialPrices.containsKey(offer);
    }

    public MerchantOffers offers() {
        return this.offers;
    }

    /**
     * An injected calculator, which only createForTest supplies, overrides the TradeKind switch.
     * The switch expression has no default, so every TradeKind constant needs its own branch.
     */
    private int adjustedSpecialPrice(MerchantOffer offer) {
        if (this.specialPriceCalculator != null) {
            return this.specialPriceCalculator.applyAsInt(offer);
        }
        return switch (this.tradeKind) {
            case VAMPIRE -> McaVampireTradePriceCalculator.adjustedSpecialPrice(offer, this.faction);
            case HUNTER -> McaHunterTradeService.adjustedSpecialPrice(offer, this.faction);
            case WEREWOLF -> McaWerewolfTradeService.adjustedSpecialPrice(offer, this.faction);
        };
    }

    public enum TradeKind {
        VAMPIRE,
        HUNTER,
        WEREWOLF
    }
}
