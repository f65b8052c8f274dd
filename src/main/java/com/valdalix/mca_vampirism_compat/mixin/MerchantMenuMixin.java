package com.valdalix.mca_vampirism_compat.mixin;

import com.valdalix.mca_vampirism_compat.trade.EntityBackedMerchant;
import com.valdalix.mca_vampirism_compat.trade.McaFactionTradeSession;
import com.valdalix.mca_vampirism_compat.trade.McaNativeTradeCycleSession;
import com.valdalix.mca_vampirism_compat.trade.MerchantMenuTradeAccess;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MerchantContainer;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.trading.Merchant;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(MerchantMenu.class)
public abstract class MerchantMenuMixin implements MerchantMenuTradeAccess {

    @Shadow @Final private Merchant trader;
    @Shadow @Final private MerchantContainer tradeContainer;

    @Override
    public MerchantContainer mcaVampCompat$getTradeContainer() {
        return tradeContainer;
    }

    @Override
    public Merchant mcaVampCompat$getTrader() {
        return trader;
    }

    /**
     * For entity-backed wrapper merchants, play the trade sound at the backing
     * entity instead of running vanilla's handling.
     */
    @Inject(method = "playTradeSound", at = @At("HEAD"), cancellable = true)
    private void mcaVampirismCompat$playWrapperTradeSound(CallbackInfo ci) {
        // Ordinary merchants fall through to vanilla's trade sound.
        if (!(trader instanceof EntityBackedMerchant backedMerchant)) {
            return;
        }
        Entity soundEntity = backedMerchant.mcaVampCompat$getTradeSoundEntity();
        // The sound plays only on the server side and only when a backing entity exists; otherwise
        // the call is silent.
        if (!trader.isClientSide() && soundEntity != null) {
            soundEntity.level().playLocalSound(
                    soundEntity.getX(), soundEntity.getY(), soundEntity.getZ(),
                    trader.getNotifyTradeSound(), SoundSource.NEUTRAL, 1.0f, 1.0f, false);
        }
        // Vanilla is cancelled even when no sound played, so wrapper merchants never use the
        // default handling.
        ci.cancel();
    }

    /**
     * Close any MCA faction trade session and native trade-cycle session when
     * the merchant menu of an MCA villager is removed. At HEAD, so the game's own reset of the
     * special prices (stopTrading) runs after the overlay's restore and no discount is left behind.
     */
    @Inject(method = "removed", at = @At("HEAD"))
    private void mcaVampirismCompat$closeNativeMcaFactionSession(Player player, CallbackInfo ci) {
        // Both sessions are closed on every menu removal, whichever one was opened, so neither
        // stays open after the menu closes.
        if (trader instanceof VillagerEntityMCA villager) {
            McaFactionTradeSession.closeForMenu(player, villager, "merchant menu removed");
            McaNativeTradeCycleSession.closeForMenu(player, villager, "merchant menu removed");
        }
    }
}
