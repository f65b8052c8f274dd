/*
 * Extends MCA villager trading and interaction. After getOffers returns, vampire villagers on the
 * server get their special offer ensured in the returned offers. At the head of mobInteract, the
 * cure service and then the faction trade service can each return a result that replaces MCA's
 * interaction. When both return null, MCA's own interaction runs.
 */
package com.valdalix.mca_vampirism_compat.mixin;

import com.valdalix.mca_vampirism_compat.service.McaVampireCureService;
import com.valdalix.mca_vampirism_compat.service.McaVampireStateService;
import com.valdalix.mca_vampirism_compat.trade.McaFactionTradeService;
import com.valdalix.mca_vampirism_compat.trade.McaVampireSpecialTradeService;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.trading.MerchantOffers;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

// Integration: extends MCA villager trading and interaction for vampire villagers.
@Mixin(value = VillagerEntityMCA.class, remap = false)
public abstract class VillagerEntityMCATradeMixin {

    // Behavior: on the server, makes sure vampire villagers carry their special offer.
    @Inject(method = "getOffers", at = @At("RETURN"))
    private void mcaVampirismCompat$addVampirismSpecialOffer(CallbackInfoReturnable<MerchantOffers> cir) {
        VillagerEntityMCA villager = (VillagerEntityMCA) (Object) this;
        // Offers are only touched on the server side; the service receives the same list getOffers
        // is about to return.
        if (!villager.level().isClientSide && McaVampireStateService.isVampire(villager)) {
            McaVampireSpecialTradeService.ensureForVampire(villager, cir.getReturnValue());
        }
    }

    // Behavior: the cure interaction is checked first, then faction trade handling;
    // a non-null result replaces MCA's own interaction.
    @Inject(method = "mobInteract",
            at = @At("HEAD"),
            cancellable = true)
    private void mcaVampirismCompat$diagnoseMobInteract(Player player, InteractionHand hand,
            CallbackInfoReturnable<InteractionResult> cir) {
        VillagerEntityMCA villager = (VillagerEntityMCA) (Object) this;
        InteractionResult cureResult =
                McaVampireCureService.handleDirectInteraction(player, villager, hand);
        // The cure interaction takes precedence, so the faction trade service is not consulted
        // once it returns a result.
        if (cureResult != null) {
            cir.setReturnValue(cureResult);
            return;
        }

        InteractionResult result =
                McaFactionTradeService.onMobInteractHead(player, villager, hand);
        // A null result from the trade service leaves the interaction to MCA.
        if (result != null) cir.setReturnValue(result);
    }
}
