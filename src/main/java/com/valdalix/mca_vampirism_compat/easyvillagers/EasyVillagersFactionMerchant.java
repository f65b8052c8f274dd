/*
 * Adapts a merchant session into a vanilla Merchant so the standard merchant menu can trade
 * against a stored villager. Offers, completed trades and XP overrides go to the session, while
 * shown values such as XP, progress bar, restock and trade sound come from the session's stored
 * villager. open() sets the trading player, opens the menu, then sends offers and cycle state.
 * Setting the trading player to null ends everything by clearing the block-trade context and
 * closing the session.
 */
package com.valdalix.mca_vampirism_compat.easyvillagers;

import com.valdalix.mca_vampirism_compat.service.McaTradeContextService;
import com.valdalix.mca_vampirism_compat.trade.EntityBackedMerchant;

import java.util.OptionalInt;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.Merchant;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;

public final class EasyVillagersFactionMerchant implements Merchant, EntityBackedMerchant {
    private final EasyVillagersFactionMerchantSession session;
    /**
     * Set by open and cleared on a failed open or when the menu closes; stillValid compares the
     * viewing player against it.
     */
    private Player tradingPlayer;

    public EasyVillagersFactionMerchant(EasyVillagersFactionMerchantSession session) {
        this.session = session;
    }

    public void open() {
        ServerPlayer player = session.player();
        setTradingPlayer(player);
        // The title is the stored villager's display name; the lambda ignores its player argument
        // because createMenu binds this merchant.
        OptionalInt containerId = player.openMenu(new SimpleMenuProvider((id, inventory, ignored) -> createMenu(id, inventory), session.storedVillager().getDisplayName()));
        if (containerId.isPresent()) {
            MerchantOffers offers = this.getOffers();
            // Offers are sent in their own packet once the container id is known, as vanilla
            // villagers do, so the client menu can show the trades.
            player.sendMerchantOffers(containerId.getAsInt(), offers, this.getVillagerLevel(), this.getVillagerXp(), this.showProgressBar(), this.canRestock());
            session.sendCycleState(containerId.getAsInt());
        } else {
            // No container opened, so the null path releases the trade context and closes the
            // session.
            setTradingPlayer(null);
        }
    }

    @Override
    public void setTradingPlayer(Player tradingPlayer) {
        this.tradingPlayer = tradingPlayer;
        session.storedVillager().setTradingPlayer(tradingPlayer);
        // Null is the close signal: vanilla MerchantMenu.removed calls setTradingPlayer(null),
        // which here clears the context and closes the session.
        if (tradingPlayer == null) {
            McaTradeContextService.clearEasyVillagersBlockTradeContext(session.player(), session.blockPos());
            session.close("menu closed");
        }
    }

    @Override
    public Player getTradingPlayer() {
        return tradingPlayer;
    }

    @Override
    public MerchantOffers getOffers() {
        return session.offers();
    }

    /**
     * Left empty, so offers stay owned by the session and any list passed in is dropped.
     */
    @Override
    public void overrideOffers(MerchantOffers offers) {
    }

    @Override
    public void notifyTrade(MerchantOffer offer) {
        session.completeTrade(offer);
    }

    @Override
    public void notifyTradeUpdated(ItemStack stack) {
        session.storedVillager().notifyTradeUpdated(stack);
    }

    @Override
    public int getVillagerXp() {
        return session.storedVillager().getVillagerXp();
    }

    @Override
    public void overrideXp(int xp) {
        session.overrideXp(xp);
    }

    @Override
    public boolean showProgressBar() {
        return session.storedVillager().showProgressBar();
    }

    @Override
    public SoundEvent getNotifyTradeSound() {
        return session.storedVillager().getNotifyTradeSound();
    }

    @Override
    public boolean canRestock() {
        return session.storedVillager().canRestock();
    }

    @Override
    public boolean isClientSide() {
        return session.storedVillager().level().isClientSide;
    }

    @Override
    public Villager mcaVampCompat$getTradeSoundEntity() {
        return session.storedVillager();
    }

    private MerchantMenu createMenu(int containerId, Inventory inventory) {
        return new MerchantMenu(containerId, inventory, this) {
            @Override
            public boolean stillValid(Player player) {
                // The menu stays valid only while the session is open, this player is still the
                // trading player and the block entity has not been removed; returning false lets
                // the server close the menu.
                return !session.isClosed() && tradingPlayer == player && !session.blockEntity().isRemoved();
            }

            @Override
            public void removed(Player player) {
                super.removed(player);
            }
        };
    }

    /**
     * Falls back to level 1 when reading villager data throws a RuntimeException, so open can
     * still send the offers.
     */
    private int getVillagerLevel() {
        try {
            return session.storedVillager().getVillagerData().getLevel();
        } catch (RuntimeException exception) {
            return 1;
        }
    }
}
