/*
 * Decides whether a villager's trades may be cycled and keeps a lock flag in the villager's
 * persistent data. Cycling is refused when the utility is closed, when lockAfterTrade has set the
 * flag, or once any offer has been used. hasActiveOffer reports whether the merchant menu
 * currently holds a selected offer.
 */
package com.valdalix.mca_vampirism_compat.trade;

import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;

public final class TradeCycleEligibility {
    private static final String CYCLE_LOCK_KEY = "McaVampCompatTradeCycleLocked";

    private TradeCycleEligibility() {}

    public static boolean isAvailable(Villager villager, MerchantOffers trades, boolean utilityClosed) {
        if (villager == null) return false;
        return isAvailable(
                utilityClosed,
                villager.getPersistentData().getBoolean(CYCLE_LOCK_KEY),
                trades);
    }

    /**
     * The decision runs on plain values here, without an entity. Null trades count as unavailable,
     * and null entries in the list are skipped.
     */
    static boolean isAvailable(boolean utilityClosed, boolean cycleLocked, MerchantOffers trades) {
        if (utilityClosed || cycleLocked) return false;
        if (trades == null) return false;
        for (MerchantOffer trade : trades) {
            if (trade != null && trade.getUses() > 0) return false;
        }
        return true;
    }

    public static void lockAfterTrade(Villager villager) {
        if (villager != null) villager.getPersistentData().putBoolean(CYCLE_LOCK_KEY, true);
    }

    public static boolean hasActiveOffer(MerchantMenu menu) {
        if (menu instanceof MerchantMenuTradeAccess access) {
            return access.mcaVampCompat$getTradeContainer().getActiveOffer() != null;
        }
        // Menus without the accessor fall back to checking whether slot 2 holds an item.
        return menu.getSlot(2).hasItem();
    }
}
