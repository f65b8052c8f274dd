// Stand-in for Minecraft's Merchant: something a player trades with through a MerchantMenu.
package net.minecraft.world.item.trading;

import java.util.OptionalInt;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.ItemStack;

public interface Merchant {
    void setTradingPlayer(Player player);

    Player getTradingPlayer();

    MerchantOffers getOffers();

    void overrideOffers(MerchantOffers offers);

    void notifyTrade(MerchantOffer offer);

    void notifyTradeUpdated(ItemStack stack);

    int getVillagerXp();

    void overrideXp(int xp);

    boolean showProgressBar();

    SoundEvent getNotifyTradeSound();

    default boolean canRestock() {
        return false;
    }

    boolean isClientSide();

    default void openTradingScreen(Player player, Component displayName, int level) {
        OptionalInt containerId = player.openMenu(
                new SimpleMenuProvider((id, inventory, opener) -> new MerchantMenu(id, inventory, this), displayName));
        if (containerId.isPresent()) {
            MerchantOffers offers = getOffers();
            if (!offers.isEmpty()) {
                player.sendMerchantOffers(containerId.getAsInt(), offers, level, getVillagerXp(), showProgressBar(), canRestock());
            }
        }
    }
}
