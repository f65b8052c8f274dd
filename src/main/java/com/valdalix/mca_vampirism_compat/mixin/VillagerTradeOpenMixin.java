/*
 * The three injections act only when this villager is an MCA one and run in call order. HEAD may
 * refuse the trade, which also skips the other two. Prices are applied just before
 * openTradingScreen, and TAIL opens the cycle session last.
 */
package com.valdalix.mca_vampirism_compat.mixin;

import com.valdalix.mca_vampirism_compat.trade.McaFactionTradeService;
import com.valdalix.mca_vampirism_compat.trade.McaNativeTradeCycleSession;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Every way into an MCA villager's own trade menu passes Villager.startTrading: a refused trade
 * opens no menu, an allowed one gets the faction price overlay over the game's special prices and
 * the Cycle Trades session.
 */
@Mixin(Villager.class)
public abstract class VillagerTradeOpenMixin {

    @Inject(method = "startTrading", at = @At("HEAD"), cancellable = true)
    private void mcaVampCompat$refuseBlockedTrade(Player player, CallbackInfo ci) {
        if ((Object) this instanceof VillagerEntityMCA villager
                && McaFactionTradeService.shouldCancelMcaTradeOpening(player, villager)) {
            ci.cancel();
        }
    }

    /**
     * Fires right before openTradingScreen, so the faction prices are already in the offers when
     * the menu is built.
     */
    @Inject(method = "startTrading", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/entity/npc/Villager;openTradingScreen(Lnet/minecraft/world/entity/player/Player;Lnet/minecraft/network/chat/Component;I)V"))
    private void mcaVampCompat$layFactionPrices(Player player, CallbackInfo ci) {
        if ((Object) this instanceof VillagerEntityMCA villager) {
            McaFactionTradeService.prepareNativeMcaTrade(player, villager);
        }
    }

    @Inject(method = "startTrading", at = @At("TAIL"))
    private void mcaVampCompat$openCycleSession(Player player, CallbackInfo ci) {
        // Only a server-side player gets a session; any other Player instance is skipped.
        if ((Object) this instanceof VillagerEntityMCA villager && player instanceof ServerPlayer serverPlayer) {
            McaNativeTradeCycleSession.openOrRefresh(serverPlayer, villager);
        }
    }
}
