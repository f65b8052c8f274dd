/*
 * Handles a Cycle Trades request by trying handlers in a fixed order and stopping at the first
 * that accepts. The order is the open stored-villager session, then an MCA faction menu session,
 * then an MCA native menu session. If none accepts and trade cycling is enabled in the bridge
 * configuration, it tries to rebuild a session from the player's open merchant menu. A false
 * result leaves the request to the fallback path that the warnings name.
 */
package com.valdalix.mca_vampirism_compat.easyvillagers;

import com.valdalix.mca_vampirism_compat.McaVampirismCompat;
import com.valdalix.mca_vampirism_compat.trade.EntityBackedMerchant;
import com.valdalix.mca_vampirism_compat.trade.McaFactionTradeService;
import com.valdalix.mca_vampirism_compat.trade.McaFactionTradeSession;
import com.valdalix.mca_vampirism_compat.trade.McaNativeTradeCycleSession;
import com.valdalix.mca_vampirism_compat.trade.MerchantMenuTradeAccess;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.trading.Merchant;

/**
 * Ordered dispatch for the Cycle Trades action.
 */
public final class EasyVillagersTradeCycleService {
    private EasyVillagersTradeCycleService() {
    }

    public static boolean handleCycleTrades(ServerPlayer player) {
        // A null player returns false without touching any session.
        if (player == null) {
            return false;
        }

        if (EasyVillagersFactionMerchantSession.handleCycleTrades(player)) {
            logDispatch(player, "EASY_VILLAGERS_TRADER", "ACTIVE");
            return true;
        }

        if (McaFactionTradeSession.handleCycleTrades(player)) {
            logDispatch(player, "MCA_MENU", "ACTIVE");
            return true;
        }

        if (McaNativeTradeCycleSession.handleCycleTrades(player)) {
            logDispatch(player, "MCA_NATIVE_MENU", "ACTIVE");
            return true;
        }

        // Recovery is attempted only when this setting is enabled; otherwise the request falls
        // through.
        if (!McaEvCompatBridge.isEasyVillagersTradeCyclingEnabled()) {
            return false;
        }

        return recoverActiveMcaMenuSession(player);
    }

    private static boolean recoverActiveMcaMenuSession(ServerPlayer player) {
        // Recovery needs both a MerchantMenu and the mixin accessor that exposes the menu's
        // trader.
        if (!(player.containerMenu instanceof MerchantMenu menu)
                || !(menu instanceof MerchantMenuTradeAccess access)) {
            return false;
        }

        Merchant merchant = access.mcaVampCompat$getTrader();
        if (merchant instanceof VillagerEntityMCA villager) {
            // Villagers that need faction handling get a new faction session, opened with the
            // faction resolved for this player. They do not reach the native recovery below.
            if (McaFactionTradeService.shouldHandleMcaTrade(villager)) {
                McaFactionTradeSession.open(
                        player,
                        villager,
                        McaFactionTradeService.resolveTradeFaction(player, villager));
                logDispatch(player, "MCA_MENU", "RECOVERED");
                return true;
            }

            if (McaNativeTradeCycleSession.recoverForActiveMenu(player, villager)) {
                logDispatch(player, "MCA_NATIVE_MENU", "RECOVERED");
                return true;
            }

            // An MCA villager that neither path could claim is logged as a warning and reported
            // unhandled.
            McaVampirismCompat.LOGGER.warn(
                    "[MCA Reborn x Vampirism Compat] Cycle Trades could not recover an active MCA menu; "
                            + "allowing Easy Villagers fallback player={} villager={}",
                    player.getGameProfile().getName(),
                    villager.getUUID());
            return false;
        }

        // A wrapper merchant only adds a warning; the result is still false.
        if (merchant instanceof EntityBackedMerchant) {
            McaVampirismCompat.LOGGER.warn(
                    "[MCA Reborn x Vampirism Compat] Cycle Trades received an MCA-backed wrapper without an active session; "
                            + "allowing Easy Villagers fallback player={} merchant={}",
                    player.getGameProfile().getName(),
                    merchant.getClass().getName());
        }
        return false;
    }

    private static void logDispatch(ServerPlayer player, String route, String session) {
        McaVampirismCompat.debugLog(
                "[MCA Reborn x Vampirism Compat] Cycle Trades dispatched entryPoint=MESSAGE route={} session={} player={} container={}",
                route,
                session,
                player.getGameProfile().getName(),
                player.containerMenu.containerId);
    }

}
