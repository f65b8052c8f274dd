/*
 * Exposes a merchant menu's trade container and trader, which TradeCycleEligibility reads to find
 * the active offer.
 */
package com.valdalix.mca_vampirism_compat.trade;

import net.minecraft.world.inventory.MerchantContainer;
import net.minecraft.world.item.trading.Merchant;

public interface MerchantMenuTradeAccess {
    MerchantContainer mcaVampCompat$getTradeContainer();

    Merchant mcaVampCompat$getTrader();
}
