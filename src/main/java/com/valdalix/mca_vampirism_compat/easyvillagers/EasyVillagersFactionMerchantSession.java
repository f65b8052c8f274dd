/*
 * Keeps one live trading session per player for a villager stored inside a block entity. Creating
 * a session first closes the player's previous one and registers the new one in two static maps,
 * by session id and by player. It then prepares the offers: vampire special trades are added if
 * the villager is a vampire, then the villager's own per-player prices are applied, then a faction
 * price overlay on top. Each trade, XP change or cycle writes the villager back to the block
 * entity, with the overlay restored during the write. After close, the mutating methods return
 * early.
 */
package com.valdalix.mca_vampirism_compat.easyvillagers;

import com.valdalix.mca_vampirism_compat.McaVampirismCompat;
import com.valdalix.mca_vampirism_compat.advancement.McaAdvancementService;
import com.valdalix.mca_vampirism_compat.easyvillagers.readonly.StoredMcaVillagerInfo;
import com.valdalix.mca_vampirism_compat.faction.PlayerFaction;
import com.valdalix.mca_vampirism_compat.network.EasyVillagersCycleStatePayload;
import com.valdalix.mca_vampirism_compat.trade.McaFactionTradePriceOverlay;
import com.valdalix.mca_vampirism_compat.trade.McaVampireSpecialTradeService;
import com.valdalix.mca_vampirism_compat.trade.TradeCycleEligibility;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.network.PacketDistributor;

public final class EasyVillagersFactionMerchantSession {
    /**
     * Every open session by its id; closeForBlock scans this map's values.
     */
    private static final Map<UUID, EasyVillagersFactionMerchantSession> SESSIONS_BY_ID = new HashMap<>();
    /**
     * At most one session per player, because create closes the previous session before it adds
     * the new one here.
     */
    private static final Map<UUID, EasyVillagersFactionMerchantSession> SESSIONS_BY_PLAYER = new HashMap<>();
    /**
     * Reflection cache keyed by class name, method name and parameter types. Only successful
     * lookups are stored.
     */
    private static final Map<String, Method> REFLECTED_METHODS = new HashMap<>();

    private final UUID sessionId;
    private final ServerPlayer player;
    private final BlockEntity blockEntity;
    private final BlockPos blockPos;
    private final StoredMcaVillagerInfo storedVillagerInfo;
    private final Villager storedVillager;
    /**
     * Not final: a vampire setup and cycleTrades both replace this list with the villager's
     * current offers.
     */
    private MerchantOffers offers;
    /**
     * Null only until applyFactionPrices runs in the constructor. A new overlay is built each time
     * the offers list changes.
     */
    private McaFactionTradePriceOverlay priceOverlay;
    private final PlayerFaction faction;
    private final boolean hunterTrade;
    private final boolean werewolfTrade;
    private boolean closed;

    /**
     * Native prices are applied before faction prices, so the faction overlay is computed from
     * reputation-adjusted costs.
     */
    private EasyVillagersFactionMerchantSession(ServerPlayer player, StoredMcaVillagerInfo storedVillagerInfo, PlayerFaction faction, boolean hunterTrade, boolean werewolfTrade) {
        this.sessionId = UUID.randomUUID();
        this.player = player;
        this.blockEntity = storedVillagerInfo.blockEntity();
        this.blockPos = this.blockEntity.getBlockPos().immutable();
        this.storedVillagerInfo = storedVillagerInfo;
        this.storedVillager = storedVillagerInfo.villagerEntity();
        this.offers = storedVillagerInfo.offers();
        this.faction = faction;
        this.hunterTrade = hunterTrade;
        this.werewolfTrade = werewolfTrade;
        // ensureForVampire may change the villager's offers, so the list is read again from the
        // villager rather than kept from the info snapshot.
        if (storedVillagerInfo.isVampire()) {
            McaVampireSpecialTradeService.ensureForVampire(this.storedVillager);
            this.offers = this.storedVillager.getOffers();
        }
        this.applyNativePlayerPrices();
        this.applyFactionPrices();
    }

    /**
     * The overlay is bound to the current offers list. Before this is called again on a new list,
     * the old overlay must be restored, as cycleTrades does.
     */
    private void applyFactionPrices() {
        this.priceOverlay = McaFactionTradePriceOverlay.create(
                this.offers,
                this.faction,
                this.tradeKind());
        this.priceOverlay.apply();
    }

    /**
     * With both flags false, tradeKind resolves to VAMPIRE.
     */
    public static EasyVillagersFactionMerchantSession create(ServerPlayer player, StoredMcaVillagerInfo info, PlayerFaction faction) {
        return create(player, info, faction, false, false);
    }

    public static EasyVillagersFactionMerchantSession createForHunter(ServerPlayer player, StoredMcaVillagerInfo info, PlayerFaction faction) {
        return create(player, info, faction, true, false);
    }

    public static EasyVillagersFactionMerchantSession createForWerewolf(ServerPlayer player, StoredMcaVillagerInfo info, PlayerFaction faction) {
        return create(player, info, faction, false, true);
    }

    private static EasyVillagersFactionMerchantSession create(ServerPlayer player, StoredMcaVillagerInfo info, PlayerFaction faction, boolean hunterTrade, boolean werewolfTrade) {
        // Closing the old session first restores its prices and saves its villager before the new
        // session reads the offers. The old session is also removed from both maps, so the puts
        // below do not orphan it.
        closeForPlayer(player.getUUID(), "new easy villagers session");
        EasyVillagersFactionMerchantSession session = new EasyVillagersFactionMerchantSession(player, info, faction, hunterTrade, werewolfTrade);
        SESSIONS_BY_ID.put(session.sessionId(), session);
        SESSIONS_BY_PLAYER.put(player.getUUID(), session);
        McaVampirismCompat.debugLog(
                "[EASY-VILLAGERS] creating session player={} block={} pos={} faction={} hunterTrade={} werewolfTrade={} session={}",
                player.getName().getString(),
                session.blockEntity().getClass().getName(),
                session.blockPos(),
                faction,
                hunterTrade,
                werewolfTrade,
                session.sessionId());
        McaVampirismCompat.debugLog("[EASY-VILLAGERS] live offers prepared count={}", session.offers().size());
        // This loop only logs. A base cost that is an empty stack is logged as 0.
        for (int i = 0; i < session.offers().size(); i++) {
            MerchantOffer offer = session.offers().get(i);
            McaVampirismCompat.debugLog(
                    "[EASY-VILLAGERS] live price apply offer={} base={} adjusted={} faction={}",
                    i,
                    offer.getBaseCostA().isEmpty() ? 0 : offer.getBaseCostA().getCount(),
                    offer.getCostA().getCount(),
                    faction);
        }
        return session;
    }

    public static void closeForPlayer(UUID playerUuid, String reason) {
        EasyVillagersFactionMerchantSession session = SESSIONS_BY_PLAYER.get(playerUuid);
        if (session != null) {
            session.close(reason);
        }
    }

    /**
     * A false result tells the dispatcher to try its next route. It is returned when the player
     * has no session or the session is closed.
     */
    public static boolean handleCycleTrades(ServerPlayer player) {
        EasyVillagersFactionMerchantSession session = SESSIONS_BY_PLAYER.get(player.getUUID());
        if (session == null || session.isClosed()) {
            return false;
        }
        session.cycleTrades();
        return true;
    }

    public static void closeForBlock(BlockPos blockPos, String reason) {
        // The values are copied because close removes entries from SESSIONS_BY_ID; looping over
        // the live map would throw ConcurrentModificationException.
        List<EasyVillagersFactionMerchantSession> sessions = new ArrayList<>(SESSIONS_BY_ID.values());
        for (EasyVillagersFactionMerchantSession session : sessions) {
            if (session.blockPos().equals(blockPos)) {
                session.close(reason);
            }
        }
    }

    public void completeTrade(MerchantOffer offer) {
        if (this.closed) {
            return;
        }
        // Rejects offers that are not part of the current overlay, for example offers from a list
        // that has since been replaced by cycling.
        if (!this.priceOverlay.contains(offer)) {
            McaVampirismCompat.LOGGER.warn(
                    "[MCA Reborn x Vampirism Compat] Ignoring Easy Villagers trade with an offer outside its active session at {}",
                    this.blockPos);
            return;
        }
        // The villager is locked from cycling before the trade is recorded. The cycle state sent
        // afterwards then reflects the lock.
        TradeCycleEligibility.lockAfterTrade(this.storedVillager);

        this.storedVillager.notifyTrade(offer);
        McaAdvancementService.awardFactionTrade(this.player, this.faction, this.tradeKind());
        this.persistStoredVillager("trade completed");
        this.sendCurrentCycleState();
        McaVampirismCompat.debugLog(
                "[EASY-VILLAGERS] live trade completed offerUses={} session={}",
                offer.getUses(),
                this.sessionId);
    }

    public void close(String reason) {
        if (this.closed) {
            return;
        }

        // The trading player is cleared only if it is still this session's player, so another
        // player's trade is not detached.
        if (this.storedVillager.getTradingPlayer() == this.player) {
            this.storedVillager.setTradingPlayer(null);
        }
        // The overlay is restored and closed is set before the save, so the finally block in
        // persistStoredVillager does not apply the overlay again.
        this.priceOverlay.restore();
        this.closed = true;
        this.persistStoredVillager("session closing: " + reason);
        SESSIONS_BY_ID.remove(this.sessionId);
        // The two-argument remove drops the player mapping only if it still points to this
        // session, so a newer session for the same player is left in place.
        SESSIONS_BY_PLAYER.remove(this.player.getUUID(), this);
        McaVampirismCompat.debugLog(
                "[EASY-VILLAGERS] session closed session={} player={} pos={} reason={}",
                this.sessionId,
                this.player.getName().getString(),
                this.blockPos,
                reason);
    }

    public void overrideXp(int xp) {
        if (this.closed) {
            return;
        }

        this.storedVillager.overrideXp(xp);
        this.persistStoredVillager("xp updated");
    }

    public boolean isCycleTradesAvailable() {
        // The closed flag is passed in so that a closed session can report that cycling is
        // unavailable.
        return TradeCycleEligibility.isAvailable(this.storedVillager, this.offers, this.closed);
    }

    public void sendCycleState(int containerId) {
        PacketDistributor.sendToPlayer(
                this.player,
                new EasyVillagersCycleStatePayload(containerId, this.isCycleTradesAvailable()));
    }

    private void cycleTrades() {
        // Cycling needs the player's open merchant menu. It is also refused while cycling is
        // unavailable or the menu holds an active offer.
        if (!(this.player.containerMenu instanceof MerchantMenu menu)) {
            return;
        }
        if (!this.isCycleTradesAvailable() || TradeCycleEligibility.hasActiveOffer(menu)) {
            return;
        }

        // The faction prices on the old offers are undone before the list is discarded.
        this.priceOverlay.restore();
        menu.setSelectionHint(0);
        if (this.storedVillagerInfo.isVampire()) {
            McaVampireSpecialTradeService.resetForOfferReroll(this.storedVillager);
        }
        // Clearing the offers makes the next getOffers call build a fresh trade list for the
        // villager, as Minecraft's villagers do when their offers are null.
        this.storedVillager.setOffers(null);
        this.offers = this.storedVillager.getOffers();
        if (this.storedVillagerInfo.isVampire()) {
            McaVampireSpecialTradeService.ensureForVampire(this.storedVillager);
            this.offers = this.storedVillager.getOffers();
        }
        this.applyNativePlayerPrices();
        this.applyFactionPrices();
        // The selection is reset again after the rebuild, and slotsChanged makes the menu
        // recompute its result slot against the new offers.
        menu.setSelectionHint(0);
        menu.slotsChanged(this.player.getInventory());
        this.persistStoredVillager("trades cycled");
        this.sendCycleState(menu.containerId);
        // The new offers are sent to the client with the villager's level, XP, progress-bar flag
        // and restock flag, so the open screen shows the rerolled trades.
        this.player.sendMerchantOffers(
                menu.containerId,
                this.offers,
                this.storedVillager.getVillagerData().getLevel(),
                this.storedVillager.getVillagerXp(),
                this.storedVillager.showProgressBar(),
                this.storedVillager.canRestock());
        McaVampirismCompat.debugLog(
                "[EASY-VILLAGERS] trades cycled player={} pos={} offers={} faction={}",
                this.player.getName().getString(),
                this.blockPos,
                this.offers.size(),
                this.faction);
    }

    private void sendCurrentCycleState() {
        // Nothing is sent when the player has no merchant menu open, because the payload needs a
        // container id.
        if (this.player.containerMenu instanceof MerchantMenu menu) {
            this.sendCycleState(menu.containerId);
        }
    }

    public void persistStoredVillager(String reason) {
        // A removed block entity is not written to.
        if (this.blockEntity.isRemoved()) {
            return;
        }

        // The overlay is restored while the villager is written back. It is applied again in the
        // finally block only if the session is still open, and this also happens when the refresh
        // or mark step throws.
        boolean wasOverlayApplied = this.priceOverlay != null;
        if (wasOverlayApplied) {
            this.priceOverlay.restore();
        }
        try {
            this.refreshStoredVillagerItem();
            this.markBlockEntityChanged();
        } finally {
            if (wasOverlayApplied && !this.closed) {
                this.priceOverlay.apply();
            }
        }
        McaVampirismCompat.debugLog(
                "[EASY-VILLAGERS] stored trader persisted player={} pos={} reason={}",
                this.player.getName().getString(),
                this.blockPos,
                reason);
    }

    private void refreshStoredVillagerItem() {
        try {
            // getVillager is invoked only for its effect on the block entity; the returned value
            // is discarded. Failures are only debug-logged.
            Method getVillager = findMethod(this.blockEntity.getClass(), "getVillager");
            getVillager.invoke(this.blockEntity);
        } catch (ReflectiveOperationException | RuntimeException exception) {
            McaVampirismCompat.debugLog(
                    "[EASY-VILLAGERS] failed to refresh stored villager item pos={} error={}",
                    this.blockPos,
                    exception.toString());
        }
    }

    private void applyNativePlayerPrices() {
        try {
            // updateSpecialPrices is private on Minecraft's Villager. findMethod walks up from the
            // runtime subclass to reach it. If it fails, a warning is logged and the session keeps
            // the unadjusted prices.
            Method updateSpecialPrices = findMethod(this.storedVillager.getClass(), "updateSpecialPrices", Player.class);
            updateSpecialPrices.invoke(this.storedVillager, this.player);
            McaVampirismCompat.debugLog(
                    "[EASY-VILLAGERS] native player prices applied before faction multiplier player={} pos={}",
                    this.player.getName().getString(),
                    this.blockPos);
        } catch (ReflectiveOperationException | RuntimeException exception) {
            McaVampirismCompat.LOGGER.warn(
                    "[MCA Reborn x Vampirism Compat] Could not apply native Trader reputation prices at {}",
                    this.blockPos,
                    exception);
        }
    }

    private void markBlockEntityChanged() {
        // setChanged always runs. A sync method is called only if the block entity's class
        // hierarchy has one, and its absence or failure is ignored.
        this.blockEntity.setChanged();
        try {
            Method sync = findMethod(this.blockEntity.getClass(), "sync");
            sync.invoke(this.blockEntity);
        } catch (ReflectiveOperationException | RuntimeException ignored) {
        }
        McaVampirismCompat.debugLog("[EASY-VILLAGERS] block entity marked changed");
    }

    private static Method findMethod(Class<?> type, String name) throws NoSuchMethodException {
        return findMethod(type, name, new Class<?>[0]);
    }

    private static Method findMethod(Class<?> type, String name, Class<?>... parameterTypes) throws NoSuchMethodException {
        // Example key for the Player lookup: the class name + "#updateSpecialPrices[class
        // net.minecraft.world.entity.player.Player]". For zero-argument lookups the key ends in
        // "[]".
        String key = type.getName() + "#" + name + Arrays.toString(parameterTypes);
        Method cached = REFLECTED_METHODS.get(key);
        if (cached != null) {
            return cached;
        }

        Class<?> cursor = type;
        // Each class is checked for a declared method of any visibility, moving to the superclass
        // until one matches. If the walk passes Object without a match, only the method name is
        // reported.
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

    public UUID sessionId() {
        return this.sessionId;
    }

    public ServerPlayer player() {
        return this.player;
    }

    public BlockEntity blockEntity() {
        return this.blockEntity;
    }

    public BlockPos blockPos() {
        return this.blockPos;
    }

    public StoredMcaVillagerInfo storedVillagerInfo() {
        return this.storedVillagerInfo;
    }

    public Villager storedVillager() {
        return this.storedVillager;
    }

    public MerchantOffers offers() {
        return this.offers;
    }

    public PlayerFaction faction() {
        return this.faction;
    }

    public boolean hunterTrade() {
        return this.hunterTrade;
    }

    public boolean werewolfTrade() {
        return this.werewolfTrade;
    }

    public boolean isClosed() {
        return this.closed;
    }

    private McaFactionTradePriceOverlay.TradeKind tradeKind() {
        // Hunter takes precedence if both flags were set, though the public factories never set
        // both.
        if (this.hunterTrade) {
            return McaFactionTradePriceOverlay.TradeKind.HUNTER;
        }
        if (this.werewolfTrade) {
            return McaFactionTradePriceOverlay.TradeKind.WEREWOLF;
        }
        return McaFactionTradePriceOverlay.TradeKind.VAMPIRE;
    }
}
