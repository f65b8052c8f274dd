/*
 * Diverts right-click trading on the Easy Villagers trader block to the compat direct-trader
 * service. When the trader tile entity is a BlockEntity and the service opens a trade for the
 * player, openGUI returns true and the block's own GUI path is skipped. Otherwise the original
 * method runs unchanged.
 */
package com.valdalix.mca_vampirism_compat.mixin;

import com.valdalix.mca_vampirism_compat.easyvillagers.EasyVillagersBlockTradeService;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Bridges villager-block right-click trading for MCA/faction trader entities.
 * <p>
 * Hooks {@code openGUI}, which receives a {@code TraderTileentityBase}, in addition to {@code openTradingGUI}.
 */
@Pseudo
@Mixin(targets = "de.maxhenkel.easyvillagers.blocks.TraderBlock", remap = false, priority = 2000)
public abstract class EasyVillagersTraderBlockMixin {

    @Inject(
        method = "openGUI(Lde/maxhenkel/easyvillagers/blocks/tileentity/TraderTileentityBase;Lnet/minecraft/world/entity/player/Player;Lnet/minecraft/world/level/Level;Lnet/minecraft/core/BlockPos;)Z",
        at = @At("HEAD"),
        cancellable = true,
        remap = false,
        require = 1)
    private void mcaVampirismCompat$openFactionMerchant(@Coerce Object trader, Player player, Level level, BlockPos blockPos, CallbackInfoReturnable<Boolean> cir) {
        // The instanceof check guards the cast the service needs; any trader that is not a
        // BlockEntity falls through to the original openGUI.
        if (trader instanceof BlockEntity traderBlockEntity && EasyVillagersBlockTradeService.tryOpenDirectTrader(traderBlockEntity, player)) {
            // Setting a return value on a cancellable CallbackInfoReturnable cancels the method,
            // so true is returned and the original body never runs.
            cir.setReturnValue(true);
        }
    }
}
