/*
 * Keeps a lightweight cycle-trades session for an ordinary villager merchant menu, with no price
 * overlay, so the client can be told whether a reroll is allowed and offers can be rerolled on
 * request. openOrRefresh defers to a faction session open for the same player and villager.
 * Otherwise it replaces earlier sessions for either side, registers the new one in two static maps
 * keyed by player and villager UUID, and sends the current availability. Cycling clears and
 * rebuilds the villager's offers, then pushes them and the new availability to the client.
 */
package com.valdalix.mca_vampirism_compat.trade;

import com.valdalix.mca_vampirism_compat.McaVampirismCompat;
import com.valdalix.mca_vampirism_compat.easyvillagers.McaEvCompatBridge;
import com.valdalix.mca_vampirism_compat.network.EasyVillagersCycleStatePayload;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.trading.MerchantOffers;
import net.neoforged.neoforge.network.PacketDistributor;

public final class McaNativeTradeCycleSession {
    private static final Map<UUID, McaNativeTradeCycleSession> SESSIONS_BY_PLAYER = new HashMap<>();
    private static final Map<UUID, McaNativeTradeCycleSession> SESSIONS_BY_VILLAGER = new HashMap<>();

    private final ServerPlayer player;
    private final VillagerEntityMCA villager;
    private boolean closed;

    private McaNativeTradeCycleSession(ServerPlayer player, VillagerEntityMCA villager) {
        this.player = player;
        this.villager = villager;
    }

    public static void openOrRefresh(ServerPlayer player, VillagerEntityMCA villager) {
        // Does nothing unless McaEvCompatBridge reports trade cycling as enabled.
        if (player == null || villager == null || !McaEvCompatBridge.isEasyVillagersTradeCyclingEnabled()) {
            return;
        }

        // A true result means a faction session for this pair exists and has already sent the
        // state, so it owns cycling and any native session of this player is dropped.
        if (McaFactionTradeSession.sendCurrentCycleState(player, villager)) {
            closeForPlayer(player.getUUID(), "faction merchant opened");
            return;
        }

        // Any session the player or villager already has is replaced, so refreshing the same pair
        // also starts a new session object.
        closeForPlayer(player.getUUID(), "new native MCA merchant");
        closeForVillager(villager.getUUID(), "new native MCA merchant");

        McaNativeTradeCycleSession session = new McaNativeTradeCycleSession(player, villager);
        SESSIONS_BY_PLAYER.put(player.getUUID(), session);
        SESSIONS_BY_VILLAGER.put(villager.getUUID(), session);
        session.sendCurrentCycleState();
        McaVampirismCompat.debugLog("[TRADE] native MCA Cycle Trades session opened player={} villager={} available={}",
                player.getName().getString(), villager.getUUID(), session.isAvailable());
    }

    /**
     * Returns whether, after openOrRefresh, a native session exists for this exact pair; it is
     * false when the feature is off or a faction session took over.
     */
    public static boolean recoverForActiveMenu(ServerPlayer player, VillagerEntityMCA villager) {
        if (player == null || villager == null || !McaEvCompatBridge.isEasyVillagersTradeCyclingEnabled()) {
            return false;
        }
        openOrRefresh(player, villager);
        return hasActiveSessionFor(player, villager);
    }

    public static boolean handleCycleTrades(ServerPlayer player) {
        // A null player yields no session and so false.
        McaNativeTradeCycleSession session = player == null ? null : SESSIONS_BY_PLAYER.get(player.getUUID());
        if (session == null || session.closed) {
            return false;
        }

        session.cycleTrades();
        return true;
    }

    public static boolean hasActiveSessionFor(ServerPlayer player, VillagerEntityMCA villager) {
        McaNativeTradeCycleSession session = player == null ? null : SESSIONS_BY_PLAYER.get(player.getUUID());
        // The villager is compared by identity, not by UUID.
        return session != null && !session.closed && session.villager == villager;
    }

    /**
     * Only resends availability, since a trade can change whether cycling is allowed; no
     * advancement is awarded here.
     */
    public static void onNativeTradeCompleted(Player player, VillagerEntityMCA villager) {
        if (player == null || villager == null) {
            return;
        }
        McaNativeTradeCycleSession session = SESSIONS_BY_PLAYER.get(player.getUUID());
        if (session == null || session.closed || session.villager != villager) {
            return;
        }
        session.sendCurrentCycleState();
    }

    public static void closeForPlayer(UUID playerUuid, String reason) {
        McaNativeTradeCycleSession session = SESSIONS_BY_PLAYER.get(playerUuid);
        if (session != null) {
            session.close(reason);
        }
    }

    public static void closeForVillager(UUID villagerUuid, String reason) {
        McaNativeTradeCycleSession session = SESSIONS_BY_VILLAGER.get(villagerUuid);
        if (session != null) {
            session.close(reason);
        }
    }

    public static void closeForMenu(Player player, VillagerEntityMCA villager, String reason) {
        if (player == null || villager == null) {
            return;
        }

        McaNativeTradeCycleSession session = SESSIONS_BY_PLAYER.get(player.getUUID());
        if (session != null && session.villager == villager) {
            session.close(reason);
        }
    }

    private void cycleTrades() {
        // Same gate as the faction session: an open merchant menu, eligibility, and no active
        // offer in the menu.
        if (!(player.containerMenu instanceof MerchantMenu menu) || (!isAvailable() || TradeCycleEligibility.hasActiveOffer(menu))) {
            return;
        }

        // There is no overlay to restore; the list is dropped and rebuilt through
        // McaOfferPreparation with this player's special prices.
        villager.setOffers(null);
        McaOfferPreparation.prepare(villager, player);

        menu.setSelectionHint(0);
        menu.slotsChanged(player.getInventory());
        // Read after preparation so the client receives the regenerated list rather than the
        // discarded one.
        MerchantOffers offers = villager.getOffers();
        player.sendMerchantOffers(menu.containerId, offers, villager.getVillagerData().getLevel(),
                villager.getVillagerXp(), villager.showProgressBar(), villager.canRestock());
        sendCycleState(menu.containerId);
        McaVampirismCompat.debugLog("[TRADE] native MCA trades cycled player={} villager={} offers={}",
                player.getName().getString(), villager.getUUID(), offers.size());
    }

    private boolean isAvailable() {
        return TradeCycleEligibility.isAvailable(villager, villager.getOffers(), closed);
    }

    private void sendCurrentCycleState() {
        if (player.containerMenu instanceof MerchantMenu menu) {
            sendCycleState(menu.containerId);
        }
    }

    private void sendCycleState(int containerId) {
        if (player.connection == null) {
            return;
        }
        PacketDistributor.sendToPlayer(player, new EasyVillagersCycleStatePayload(containerId, isAvailable()));
    }

    /**
     * Private, so closing goes through closeForPlayer, closeForVillager or closeForMenu. The
     * two-argument remove keeps a newer session already stored under the same UUID.
     */
    private void close(String reason) {
        if (closed) {
            return;
        }

        closed = true;
        SESSIONS_BY_PLAYER.remove(player.getUUID(), this);
        SESSIONS_BY_VILLAGER.remove(villager.getUUID(), this);
        McaVampirismCompat.debugLog("[TRADE] native MCA Cycle Trades session closed player={} villager={} reason={}",
                player.getName().getString(), villager.getUUID(), reason);
    }
}
