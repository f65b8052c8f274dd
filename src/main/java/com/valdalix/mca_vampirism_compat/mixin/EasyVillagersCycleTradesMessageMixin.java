/*
 * Lets the compat trade-cycle service take over Easy Villagers' cycle-trades network message on
 * the server. Easy Villagers' own handling is cancelled only when the service reports that it
 * handled the request.
 */
package com.valdalix.mca_vampirism_compat.mixin;

import com.valdalix.mca_vampirism_compat.easyvillagers.EasyVillagersTradeCycleService;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "de.maxhenkel.easyvillagers.net.MessageCycleTrades", remap = false, priority = 2000)
public abstract class EasyVillagersCycleTradesMessageMixin {

    @Inject(method = "executeServerSide(Lnet/neoforged/neoforge/network/handling/IPayloadContext;)V", at = @At("HEAD"), cancellable = true, remap = false, require = 1)
    private void mcaVampirismCompat$cycleFactionMerchant(IPayloadContext context, CallbackInfo ci) {
        // If the payload's player is not a ServerPlayer, or the service declines, the normal
        // handler runs.
        if (context.player() instanceof ServerPlayer player && EasyVillagersTradeCycleService.handleCycleTrades(player)) {
            ci.cancel();
        }
    }
}
