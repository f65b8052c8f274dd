package com.valdalix.mca_vampirism_compat.mixin;

import com.valdalix.mca_vampirism_compat.service.McaVampireStateService;
import com.valdalix.mca_vampirism_compat.trade.McaVampireSpecialTradeService;

import net.conczin.mca.entity.VillagerEntityMCA;

import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.item.trading.MerchantOffers;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Compatibility-only fallback for MCA villagers.
 *
 * <p>When the offers of a vampire MCA villager are read on the server and the automatic roll is
 * not deferred, the special Vampirism offer is ensured in the returned offer list.
 */
@Mixin(AbstractVillager.class)
public abstract class AbstractVillagerTradeMixin {

    /**
     * Runs after getOffers has produced its list, so the special offer is added to the same list
     * the caller receives.
     */
    @Inject(method = "getOffers", at = @At("RETURN"))
    private void mcaVampCompat$addVampirismSpecialOffer(CallbackInfoReturnable<MerchantOffers> cir) {
        // The checks run cheapest first; the vampire lookup only runs for server-side MCA
        // villagers whose automatic roll is not deferred.
        if (!((Object) this instanceof VillagerEntityMCA villager)
                || villager.level().isClientSide
                || McaVampireSpecialTradeService.isAutomaticRollDeferred(villager)
                || !McaVampireStateService.isVampire(villager)) {
            return;
        }
        // Only reached on the server for a vampire MCA villager, so client copies of the offer
        // list are never changed here.
        McaVampireSpecialTradeService.ensureForVampire(villager, cir.getReturnValue());
    }
}
