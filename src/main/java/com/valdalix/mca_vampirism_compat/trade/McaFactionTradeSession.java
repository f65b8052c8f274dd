/*
 * Tracks one faction trade session per player and per villager while a merchant menu is open, with
 * a price overlay on the villager's offers for the session's lifetime. open closes any earlier
 * session for either side, builds and applies the overlay, and registers the session in both
 * static maps. Every close path ends in close(), which restores prices, removes both map entries
 * and clears the trade context. While open, a completed trade awards the faction advancement and
 * resends the cycle-trades availability. Cycling rebuilds the offers and a fresh overlay before
 * pushing them to the client.
 */
package com.valdalix.mca_vampirism_compat.trade;

import com.valdalix.mca_vampirism_compat.McaVampirismCompat;
import com.valdalix.mca_vampirism_compat.advancement.McaAdvancementService;
import com.valdalix.mca_vampirism_compat.faction.PlayerFaction;
import com.valdalix.mca_vampirism_compat.network.EasyVillagersCycleStatePayload;
import com.valdalix.mca_vampirism_compat.service.McaHunterTradeService;
import com.valdalix.mca_vampirism_compat.service.McaTradeContextService;
import com.valdalix.mca_vampirism_compat.service.McaVampireStateService;
import com.valdalix.mca_vampirism_compat.service.McaWerewolfTradeService;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.neoforged.neoforge.network.PacketDistributor;

public final class McaFactionTradeSession {
    /**
     * Both maps hold the same session object, one under the player UUID and one under the villager
     * UUID, so either side can find and close it. They are unsynchronized HashMaps, and entries
     * are removed only in close.
     */
    private static final Map<UUID, McaFactionTradeSession> SESSIONS_BY_PLAYER = new HashMap<>();
    private static final Map<UUID, McaFactionTradeSession> SESSIONS_BY_VILLAGER = new HashMap<>();

    private final ServerPlayer player;
    private final VillagerEntityMCA villager;
    private final PlayerFaction faction;
    /**
     * Chosen once at open from the villager's role and reused when the overlay is rebuilt during
     * cycling, so a reroll keeps the same pricing kind.
     */
    private final McaFactionTradePriceOverlay.TradeKind tradeKind;
    /**
     * Not final because cycleTrades replaces it with an overlay over the newly generated offers;
     * offers() always reads through the current one.
     */
    private McaFactionTradePriceOverlay priceOverlay;
    /**
     * Once true, further close calls do nothing, and the static handlers skip trade-completed,
     * cycle and cycle-state events for this session.
     */
    private boolean closed;

    private McaFactionTradeSession(ServerPlayer player, VillagerEntityMCA villager, PlayerFaction faction,
            McaFactionTradePriceOverlay.TradeKind tradeKind) {
        this.player = player;
        this.villager = villager;
        this.faction = faction;
        this.tradeKind = tradeKind;
        // The overlay is applied in the constructor, so prices change as soon as the session
        // exists and stay changed until close() restores them.
        this.priceOverlay = McaFactionTradePriceOverlay.create(villager.getOffers(), faction, tradeKind);
        this.priceOverlay.apply();
    }

    public static void open(ServerPlayer player, VillagerEntityMCA villager, PlayerFaction faction) {
        // Closing the player's and the villager's earlier sessions first restores any prices they
        // changed, so a second overlay is not applied over offers that are still overlaid and
        // neither map keeps a stale entry.
        closeForPlayer(player.getUUID(), "new MCA trade session");
        closeForVillager(villager.getUUID(), "new MCA trade session");

        McaFactionTradeSession session = new McaFactionTradeSession(player, villager, faction, tradeKindFor(villager));
        SESSIONS_BY_PLAYER.put(player.getUUID(), session);
        SESSIONS_BY_VILLAGER.put(villager.getUUID(), session);
        McaVampirismCompat.debugLog("[TRADE] native MCA faction session opened player={} villager={} kind={} faction={} offers={}",
                player.getName().getString(), villager.getUUID(), session.tradeKind, faction, session.offers().size());
    }

    public static void closeForPlayer(UUID playerUuid, String reason) {
        McaFactionTradeSession session = SESSIONS_BY_PLAYER.get(playerUuid);
        if (session != null) {
            session.close(reason);
        }
    }

    public static void closeForVillager(UUID villagerUuid, String reason) {
        McaFactionTradeSession session = SESSIONS_BY_VILLAGER.get(villagerUuid);
        if (session != null) {
            session.close(reason);
        }
    }

    /**
     * Closes only when the player's session is for this same villager instance (identity check); a
     * menu close for another villager leaves the current session open.
     */
    public static void closeForMenu(Player player, VillagerEntityMCA villager, String reason) {
        if (player == null || villager == null) {
            return;
        }
        McaFactionTradeSession session = SESSIONS_BY_PLAYER.get(player.getUUID());
        if (session != null && session.villager == villager) {
            session.close(reason);
        }
    }

    public static void onNativeTradeCompleted(Player player, VillagerEntityMCA villager, MerchantOffer offer) {
        if (player == null || villager == null) {
            return;
        }
        McaFactionTradeSession session = SESSIONS_BY_PLAYER.get(player.getUUID());
        // The offer must be one the current overlay contains, so trades on offers outside this
        // session do not award the faction advancement.
        if (session == null || session.closed || session.villager != villager || !session.priceOverlay.contains(offer)) {
            return;
        }

        McaAdvancementService.awardFactionTrade(session.player, session.faction, session.tradeKind);
        // TradeCycleEligibility judges availability from the offers, so after a trade the client
        // is sent the recomputed flag.
        session.sendCurrentCycleState();
        McaVampirismCompat.debugLog("[TRADE] native MCA trade completed player={} villager={} offerUses={}",
                player.getName().getString(), villager.getUUID(), offer.getUses());
    }

    /**
     * Returns true whenever an open session exists, even if cycleTrades then declines to reroll,
     * so the request counts as handled by the faction session.
     */
    public static boolean handleCycleTrades(ServerPlayer player) {
        McaFactionTradeSession session = SESSIONS_BY_PLAYER.get(player.getUUID());
        if (session == null || session.closed) {
            return false;
        }

        session.cycleTrades();
        return true;
    }

    public static boolean sendCurrentCycleState(ServerPlayer player, VillagerEntityMCA villager) {
        if (player == null || villager == null) {
            return false;
        }
        McaFactionTradeSession session = SESSIONS_BY_PLAYER.get(player.getUUID());
        if (session == null || session.closed || session.villager != villager) {
            return false;
        }
        session.sendCurrentCycleState();
        return true;
    }

    /**
     * The two-argument remove deletes a map entry only while it still points at this instance, so
     * a newer session registered under the same UUID is kept.
     */
    public void close(String reason) {
        if (closed) {
            return;
        }

        priceOverlay.restore();
        closed = true;
        SESSIONS_BY_PLAYER.remove(player.getUUID(), this);
        SESSIONS_BY_VILLAGER.remove(villager.getUUID(), this);
        McaTradeContextService.clearMcaTradeContext(player, villager);
        McaVampirismCompat.debugLog("[TRADE] native MCA faction session closed player={} villager={} reason={}",
                player.getName().getString(), villager.getUUID(), reason);
    }

    private void cycleTrades() {
        // Cycling needs the player's open menu to be a merchant menu, eligibility from
        // TradeCycleEligibility, and hasActiveOffer to report no active offer in that menu.
        if (!(player.containerMenu instanceof MerchantMenu menu) || (!isCycleTradesAvailable() || TradeCycleEligibility.hasActiveOffer(menu))) {
            return;
        }

        // Restoring first puts the original prices back on the outgoing offers before the list is
        // discarded.
        priceOverlay.restore();
        // For a vampire villager the special-trade roll flags are cleared before regeneration, so
        // ensureForVampire rolls again on the fresh list.
        boolean vampireTrade = McaVampireStateService.isVampire(villager);
        if (vampireTrade) {
            McaVampireSpecialTradeService.resetForOfferReroll(villager);
        }
        // Dropping the list and then preparing it makes the villager build new offers, with
        // special prices reset and recomputed for this player.
        villager.setOffers(null);
        McaOfferPreparation.prepare(villager, player);
        if (vampireTrade) {
            McaVampireSpecialTradeService.ensureForVampire(villager);
        }
        // The new overlay is built after the vampire special offer may have been added, so it
        // covers that offer too.
        priceOverlay = McaFactionTradePriceOverlay.create(villager.getOffers(), faction, tradeKind);
        priceOverlay.apply();

        // Resets the selection to the first offer and refreshes the menu slots before the new
        // offers and cycle state go to the client.
        menu.setSelectionHint(0);
        menu.slotsChanged(player.getInventory());
        sendCycleState(menu.containerId);
        player.sendMerchantOffers(menu.containerId, offers(), villager.getVillagerData().getLevel(),
                villager.getVillagerXp(), villager.showProgressBar(), villager.canRestock());
        McaVampirismCompat.debugLog("[TRADE] native MCA trades cycled player={} villager={} offers={} faction={}",
                player.getName().getString(), villager.getUUID(), offers().size(), faction);
    }

    private boolean isCycleTradesAvailable() {
        return TradeCycleEligibility.isAvailable(villager, offers(), closed);
    }

    private MerchantOffers offers() {
        return priceOverlay.offers();
    }

    private void sendCurrentCycleState() {
        if (player.containerMenu instanceof MerchantMenu menu) {
            sendCycleState(menu.containerId);
        }
    }

    private void sendCycleState(int containerId) {
        // With no network connection, no state packet is sent.
        if (player.connection == null) {
            return;
        }
        PacketDistributor.sendToPlayer(player, new EasyVillagersCycleStatePayload(containerId, isCycleTradesAvailable()));
    }

    /**
     * Hunter is checked before werewolf, and a villager that matches neither gets VAMPIRE pricing.
     */
    private static McaFactionTradePriceOverlay.TradeKind tradeKindFor(VillagerEntityMCA villager) {
        if (McaHunterTradeService.isHunterTradeVillager(villager)) {
            return McaFactionTradePriceOverlay.TradeKind.HUNTER;
        }
        if (McaWerewolfTradeService.isWerewolfTradeVillager(villager)) {
            return McaFactionTradePriceOverlay.TradeKind.WEREWOLF;
        }
        return McaFactionTradePriceOverlay.TradeKind.VAMPIRE;
    }
}
