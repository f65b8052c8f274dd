/*
 * Presents an MCA villager to the vanilla merchant menu while trading against the session's
 * adjusted offer copy instead of the villager's own list. open() registers the player, opens a
 * MerchantMenu built by createMenu, then pushes the adjusted offers and cycle state to that
 * container; a failed open closes the session. Completed trades go to the session, which maps them
 * back to the villager's originals, while XP, sounds, restocking and level are read from the
 * villager. Clearing the trading player ends the session, and the menu's validity check depends on
 * that session staying open.
 */
package com.valdalix.mca_vampirism_compat.trade;

import com.valdalix.mca_vampirism_compat.McaVampirismCompat;
import com.valdalix.mca_vampirism_compat.service.McaTradeContextService;

import java.util.OptionalInt;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.Merchant;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;

/**
 * {@link Merchant} wrapper around an MCA villager. It serves the session's
 * adjusted offers to the vanilla {@code MerchantMenu}, while delegating the
 * remaining merchant state to the villager.
 */
public final class McaVampireMerchant implements Merchant, EntityBackedMerchant {
    /**
     * Supplies the player, the villager and the adjusted offers; this merchant holds no offer list
     * of its own.
     */
    private final McaVampireMerchantSession session;
    /**
     * Compared by identity in stillValid, so only the player stored here keeps the menu valid.
     */
    private Player tradingPlayer;

    public McaVampireMerchant(McaVampireMerchantSession session) {
        this.session = session;
    }

    public void open() {
        ServerPlayer player = session.player();
        // Set before opening so that the samePlayer test in stillValid already holds once the menu
        // exists.
        setTradingPlayer(player);
        OptionalInt containerId = player.openMenu(new SimpleMenuProvider(
                (id, inventory, menuPlayer) -> createMenu(id, inventory),
                session.originalVillager().getDisplayName()));
        // An empty id means no menu was opened, so there is no container to send offers to and the
        // session is closed rather than left registered.
        if (containerId.isPresent()) {
            MerchantOffers offers = getOffers();
            player.sendMerchantOffers(
                    containerId.getAsInt(),
                    offers,
                    getVillagerLevel(),
                    getVillagerXp(),
                    showProgressBar(),
                    canRestock());
            // Sent after the offers so the client gets cycle availability for the same container
            // id.
            session.sendCycleState(containerId.getAsInt());
        } else {
            McaVampirismCompat.debugLog("[TRADE-WRAPPER] openMenu failed session={} player={} villager={}",
                    session.sessionId(), player.getName().getString(), session.originalVillager().getUUID());
            session.close("openMenu failed");
        }
    }

    @Override
    public void setTradingPlayer(Player player) {
        this.tradingPlayer = player;
        // Mirrored onto the villager so both record the same trading player.
        session.originalVillager().setTradingPlayer(player);
        // A null player ends trading: the MCA trade context is cleared and the session closed,
        // after which stillValid fails and completeTrade is ignored.
        if (player == null) {
            McaTradeContextService.clearMcaTradeContext(session.player(), session.originalVillager());
            session.close("menu closed");
        }
    }

    @Override
    public Player getTradingPlayer() {
        return tradingPlayer;
    }

    @Override
    public MerchantOffers getOffers() {
        // Returns the session's adjusted copy, never the villager's own offer list.
        return session.adjustedOffers();
    }

    @Override
    public void overrideOffers(MerchantOffers offers) {
        // Intentionally ignored: the adjusted offers must not be written into MCA storage.
    }

    @Override
    public void notifyTrade(MerchantOffer offer) {
        // The session maps the adjusted offer back to the villager's original one; the villager is
        // not notified directly here.
        session.completeTrade(offer);
    }

    @Override
    public void notifyTradeUpdated(ItemStack stack) {
        session.originalVillager().notifyTradeUpdated(stack);
    }

    @Override
    public int getVillagerXp() {
        return session.originalVillager().getVillagerXp();
    }

    @Override
    public void overrideXp(int xp) {
        session.originalVillager().overrideXp(xp);
    }

    @Override
    public boolean showProgressBar() {
        return session.originalVillager().showProgressBar();
    }

    @Override
    public SoundEvent getNotifyTradeSound() {
        return session.originalVillager().getNotifyTradeSound();
    }

    @Override
    public boolean canRestock() {
        return session.originalVillager().canRestock();
    }

    @Override
    public boolean isClientSide() {
        return session.originalVillager().level().isClientSide;
    }

    @Override
    public VillagerEntityMCA mcaVampCompat$getTradeSoundEntity() {
        // Trade sounds are played by the original MCA villager.
        return session.originalVillager();
    }

    /**
     * Read for the offer packet; any runtime failure is logged and level 1 is sent instead, so the
     * menu still gets its offers.
     */
    private int getVillagerLevel() {
        try {
            return session.originalVillager().getVillagerData().getLevel();
        } catch (RuntimeException exception) {
            McaVampirismCompat.debugLog("[TRADE-WRAPPER] failed to read MCA villager level session={} error={}",
                    session.sessionId(), exception.toString());
            return 1;
        }
    }

    private MerchantMenu createMenu(int containerId, Inventory inventory) {
        return new MerchantMenu(containerId, inventory, this) {
            @Override
            public boolean stillValid(Player player) {
                boolean samePlayer = McaVampireMerchant.this.tradingPlayer == player;
                boolean villagerAlive = McaVampireMerchant.this.session.originalVillager().isAlive();
                // Fails as soon as the session closes, another player becomes the trader, or the
                // villager dies, so the menu cannot outlive its session.
                return !session.isClosed() && samePlayer && villagerAlive;
            }

            @Override
            public void removed(Player player) {
                super.removed(player);
            }
        };
    }
}
