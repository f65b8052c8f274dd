/*
 * Keeps at most one trade session per player, registered in static maps by session id and by
 * player, each holding a snapshot of the villager's offers and an adjusted copy priced for
 * vampire, hunter or werewolf trading. The factory closes any earlier session for the player
 * before registering the new one. Trades from the menu are translated through the index map to the
 * villager's original offer, and cycling clears the villager's offers, reapplies its native player
 * prices by reflection, rebuilds the copy and resends it. close() unregisters the session and
 * turns later trades into no-ops.
 */
package com.valdalix.mca_vampirism_compat.trade;

import com.valdalix.mca_vampirism_compat.McaVampirismCompat;
import com.valdalix.mca_vampirism_compat.faction.PlayerFaction;
import com.valdalix.mca_vampirism_compat.network.EasyVillagersCycleStatePayload;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Runtime session for an MCA-backed trade menu.
 *
 * <p>The session owns the temporary adjusted offer list shown to the player and
 * maps each adjusted offer back to the original MCA offer it was copied from.</p>
 */
public final class McaVampireMerchantSession {
    /**
     * Registry of open sessions by id; closeForVillager scans it to find every session on one
     * villager.
     */
    private static final Map<UUID, McaVampireMerchantSession> SESSIONS_BY_ID = new HashMap<>();
    /**
     * One open session per player UUID; create closes the previous one before replacing it.
     */
    private static final Map<UUID, McaVampireMerchantSession> SESSIONS_BY_PLAYER = new HashMap<>();

    private final UUID sessionId = UUID.randomUUID();
    private final ServerPlayer player;
    private final VillagerEntityMCA originalVillager;
    // The adjusted offers are never assigned back to the villager.
    private MerchantOffers originalOffers;
    private MerchantOffers adjustedOffers;
    /**
     * Rebuilt together with adjustedOffers, so both always describe the same adjusted list.
     */
    private Map<Integer, Integer> adjustedIndexToOriginalIndex;
    private final PlayerFaction faction;
    private final boolean hunterTrade;
    private final boolean werewolfTrade;
    private boolean closed;

    /**
     * Shared by all sessions; keyed by class, method name and parameter types.
     */
    private static final Map<String, Method> REFLECTED_METHODS = new HashMap<>();

    private McaVampireMerchantSession(ServerPlayer player, VillagerEntityMCA originalVillager, PlayerFaction faction,
            boolean hunterTrade, boolean werewolfTrade) {
        this.player = player;
        this.originalVillager = originalVillager;
        this.originalOffers = originalVillager.getOffers();
        this.faction = faction;
        this.hunterTrade = hunterTrade;
        this.werewolfTrade = werewolfTrade;
        // The adjusted copy exists from construction, so adjustedOffers() returns a list for every
        // created session.
        rebuildAdjustedOffers();
    }

    private void rebuildAdjustedOffers() {
        // Hunter takes precedence over werewolf; with neither flag vampire pricing is used. The
        // public factories never set both flags.
        McaVampireTradeOfferMapper.MappedOffers mappedOffers = hunterTrade
                ? McaVampireTradeOfferMapper.copyAndAdjustForHunter(originalOffers, faction)
                : werewolfTrade
                ? McaVampireTradeOfferMapper.copyAndAdjustForWerewolf(originalOffers, faction)
                : McaVampireTradeOfferMapper.copyAndAdjust(originalOffers, faction);
        this.adjustedOffers = mappedOffers.adjustedOffers();
        this.adjustedIndexToOriginalIndex = mappedOffers.adjustedIndexToOriginalIndex();
    }

    /**
     * Creates a session snapshot of the MCA offers and applies vampire-specific
     * pricing only to the temporary offer list returned to the shop screen.
     */
    public static McaVampireMerchantSession create(ServerPlayer player, VillagerEntityMCA villager,
            PlayerFaction faction) {
        return create(player, villager, faction, false, false);
    }

    public static McaVampireMerchantSession createForHunter(ServerPlayer player, VillagerEntityMCA villager,
            PlayerFaction faction) {
        return create(player, villager, faction, true, false);
    }

    public static McaVampireMerchantSession createForWerewolf(ServerPlayer player, VillagerEntityMCA villager,
            PlayerFaction faction) {
        return create(player, villager, faction, false, true);
    }

    private static McaVampireMerchantSession create(ServerPlayer player, VillagerEntityMCA villager,
            PlayerFaction faction, boolean hunterTrade, boolean werewolfTrade) {
        // Runs before the new session is registered, so the player's old session is closed and
        // unmapped first and the new one takes its slot.
        closeForPlayer(player.getUUID(), "new session");
        McaVampireMerchantSession session = new McaVampireMerchantSession(player, villager, faction, hunterTrade,
                werewolfTrade);
        SESSIONS_BY_ID.put(session.sessionId, session);
        SESSIONS_BY_PLAYER.put(player.getUUID(), session);
        McaVampirismCompat.debugLog("[TRADE-WRAPPER] creating session player={} villager={} faction={} hunterTrade={} werewolfTrade={} session={}",
                player.getName().getString(), villager.getUUID(), faction, hunterTrade, werewolfTrade, session.sessionId);
        McaVampirismCompat.debugLog("[TRADE-WRAPPER] copied offers count={}", session.adjustedOffers().size());
        return session;
    }

    public static void closeForPlayer(UUID playerUuid, String reason) {
        McaVampireMerchantSession session = SESSIONS_BY_PLAYER.get(playerUuid);
        if (session != null) {
            session.close(reason);
        }
    }

    /**
     * Returns true whenever an open session exists, even if cycleTrades then declines to cycle.
     */
    public static boolean handleCycleTrades(ServerPlayer player) {
        McaVampireMerchantSession session = SESSIONS_BY_PLAYER.get(player.getUUID());
        if (session == null || session.isClosed()) {
            return false;
        }
        session.cycleTrades();
        return true;
    }

    public static void closeForVillager(UUID villagerUuid, String reason) {
        // Iterates over a copy because close removes entries from SESSIONS_BY_ID, which would
        // otherwise break the loop.
        List<McaVampireMerchantSession> sessions = new ArrayList<>(SESSIONS_BY_ID.values());
        for (McaVampireMerchantSession session : sessions) {
            if (session.originalVillager.getUUID().equals(villagerUuid)) {
                session.close(reason);
            }
        }
    }

    /**
     * Forwards a trade from the temporary adjusted offer list to the matching
     * original MCA offer, if one is mapped.
     */
    public void completeTrade(MerchantOffer adjustedOffer) {
        if (closed) {
            return;
        }
        // Trade cycling is locked once a trade has been made.
        TradeCycleEligibility.lockAfterTrade(originalVillager);

        // indexOf finds the offer's position in the adjusted list; an offer not in it yields -1,
        // which has no map entry. With three offers mapped {0=0, 1=1, 2=2}, a foreign offer gives
        // get(-1) = null and takes the unmapped branch.
        int adjustedIndex = adjustedOffers.indexOf(adjustedOffer);
        Integer originalIndex = adjustedIndexToOriginalIndex.get(adjustedIndex);
        if (originalIndex == null || originalIndex < 0 || originalIndex >= originalOffers.size()) {
            McaVampirismCompat.debugLog("[TRADE-WRAPPER] trade completed without original mapping adjustedIndex={} session={}",
                    adjustedIndex, sessionId);
            // Uses are still counted on the copy so the menu's count advances even though no
            // original offer is updated.
            adjustedOffer.increaseUses();
            sendCurrentCycleState();
            return;
        }
        MerchantOffer originalOffer = originalOffers.get(originalIndex);
        // The villager is notified with its own offer, so its trade handling acts on the original
        // rather than the copy.
        originalVillager.notifyTrade(originalOffer);
        // Raised separately because the menu reads the adjusted list, not the original.
        adjustedOffer.increaseUses();
        sendCurrentCycleState();
        McaVampirismCompat.debugLog("[TRADE-WRAPPER] trade completed adjustedIndex={} originalIndex={} session={}",
                adjustedIndex, originalIndex, sessionId);
    }

    /**
     * Marks the session closed and unregisters it, so later completeTrade() calls
     * are ignored.
     */
    public void close(String reason) {
        if (closed) {
            return;
        }
        // Set first so repeated or re-entrant calls return at the guard above.
        closed = true;
        SESSIONS_BY_ID.remove(sessionId);
        // The two-argument remove drops the player entry only if it still points at this session,
        // leaving a newer session for the same player registered.
        SESSIONS_BY_PLAYER.remove(player.getUUID(), this);
        McaVampirismCompat.debugLog("[TRADE-WRAPPER] session closed session={} player={} villager={} reason={}",
                sessionId, player.getName().getString(), originalVillager.getUUID(), reason);
    }

    public boolean isCycleTradesAvailable() {
        return TradeCycleEligibility.isAvailable(originalVillager, originalOffers, closed);
    }

    public void sendCycleState(int containerId) {
        PacketDistributor.sendToPlayer(player,
                new EasyVillagersCycleStatePayload(containerId, isCycleTradesAvailable()));
    }

    private void cycleTrades() {
        // Cycling is refused unless a merchant menu is open, eligibility allows it, and
        // TradeCycleEligibility finds no active offer in that menu.
        if (!(player.containerMenu instanceof MerchantMenu menu)
                || !isCycleTradesAvailable()
                || TradeCycleEligibility.hasActiveOffer(menu)) {
            return;
        }

        menu.setSelectionHint(0);
        // After clearing, the following getOffers call supplies the list that replaces the
        // snapshot.
        originalVillager.setOffers(null);
        originalOffers = originalVillager.getOffers();
        // Player prices go onto the new originals before they are copied, so the adjusted copies
        // start from them.
        applyNativePlayerPrices();
        rebuildAdjustedOffers();
        // Selection is reset again after the rebuild, and slotsChanged recomputes the menu's trade
        // slots against the new list.
        menu.setSelectionHint(0);
        menu.slotsChanged(player.getInventory());
        sendCycleState(menu.containerId);
        // The client still holds the old offers, so the rebuilt copy is sent to the same container
        // with the villager's current level and XP.
        player.sendMerchantOffers(
                menu.containerId,
                adjustedOffers,
                originalVillager.getVillagerData().getLevel(),
                originalVillager.getVillagerXp(),
                originalVillager.showProgressBar(),
                originalVillager.canRestock());
        McaVampirismCompat.debugLog("[TRADE-WRAPPER] trades cycled player={} villager={} offers={} faction={}",
                player.getName().getString(), originalVillager.getUUID(), adjustedOffers.size(), faction);
    }

    /**
     * Only sends while a merchant menu is open, since the payload needs its container id.
     */
    private void sendCurrentCycleState() {
        if (player.containerMenu instanceof MerchantMenu menu) {
            sendCycleState(menu.containerId);
        }
    }

    /**
     * Calls the villager's updateSpecialPrices(Player) by reflection; if it cannot be found or
     * throws, a warning is logged and cycling continues with the offers as generated.
     */
    private void applyNativePlayerPrices() {
        try {
            Method updateSpecialPrices = findMethod(originalVillager.getClass(),
                    "updateSpecialPrices", Player.class);
            updateSpecialPrices.invoke(originalVillager, player);
        } catch (ReflectiveOperationException | RuntimeException exception) {
            McaVampirismCompat.LOGGER.warn(
                    "[MCA Reborn x Vampirism Compat] Could not apply native MCA reputation prices while cycling trades for {}",
                    originalVillager.getUUID(), exception);
        }
    }

    private static Method findMethod(Class<?> type, String name, Class<?>... parameterTypes)
            throws NoSuchMethodException {
        // Key is the class name, '#', the method name and the parameter list, e.g.
        // 'SomeClass#updateSpecialPrices[class net.minecraft.world.entity.player.Player]'.
        String key = type.getName() + "#" + name + Arrays.toString(parameterTypes);
        Method cached = REFLECTED_METHODS.get(key);
        if (cached != null) {
            return cached;
        }
        Class<?> cursor = type;
        // getDeclaredMethod sees only the exact class, so the search walks up superclasses until
        // found or the parent becomes null; setAccessible allows calling a non-public declaration.
        // Misses are not cached, so a missing method is searched again on each call.
        while (cursor != null) {
            try {
                Method method = cursor.getDeclaredMethod(name, parameterTypes);
                method.setAccessible(true);
                REFLECTED_METHODS.put(key, method);
                return method;
            } catch (NoSuchMethodException ignored) {
                cursor = cursor.getSuperclass();
            }
        }
        throw new NoSuchMethodException(name);
    }

    public boolean isClosed() {
        return closed;
    }

    public UUID sessionId() {
        return sessionId;
    }

    public ServerPlayer player() {
        return player;
    }

    public VillagerEntityMCA originalVillager() {
        return originalVillager;
    }

    public MerchantOffers adjustedOffers() {
        return adjustedOffers;
    }

    public PlayerFaction faction() {
        return faction;
    }

    public boolean hunterTrade() {
        return hunterTrade;
    }

    public boolean werewolfTrade() {
        return werewolfTrade;
    }
}
