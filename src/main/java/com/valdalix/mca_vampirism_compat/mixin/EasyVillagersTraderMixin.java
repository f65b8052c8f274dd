/*
 * Hooks openTradingGUI on the Easy Villagers trader tile entity so the direct-trader service can
 * open the trade itself. On success the method returns true without running its original body.
 */
package com.valdalix.mca_vampirism_compat.mixin;

import com.valdalix.mca_vampirism_compat.easyvillagers.EasyVillagersBlockTradeService;
import com.valdalix.mca_vampirism_compat.easyvillagers.McaEvCompatBridge;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "de.maxhenkel.easyvillagers.blocks.tileentity.TraderTileentityBase", remap = false, priority = 2000)
public abstract class EasyVillagersTraderMixin {

    @Inject(method = "openTradingGUI(Lnet/minecraft/world/entity/player/Player;)Z", at = @At("HEAD"), cancellable = true, remap = false, require = 1)
    private void mcaVampirismCompat$openFactionMerchant(Player player, CallbackInfoReturnable<Boolean> cir) {
        // Called before the trade attempt so the hook's invocation is logged whether or not the
        // service takes over.
        McaEvCompatBridge.logTradeHookInvocationOnce(this);
        // The cast through Object treats the target instance as the BlockEntity the service
        // expects.
        if (EasyVillagersBlockTradeService.tryOpenDirectTrader((BlockEntity)(Object)this, player)) {
            cir.setReturnValue(true);
        }
    }
}
