/*
 * Takes over Easy Villagers' cycle-trades button check for merchant menus this mod tracks,
 * allowing a cycle only when the tracked state is enabled and no offer is active. @Pseudo lets the
 * game load without Easy Villagers present.
 */
package com.valdalix.mca_vampirism_compat.mixin.client;

import com.valdalix.mca_vampirism_compat.easyvillagers.client.EasyVillagersCycleClientState;
import com.valdalix.mca_vampirism_compat.trade.TradeCycleEligibility;

import net.minecraft.world.inventory.MerchantMenu;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "de.maxhenkel.easyvillagers.gui.CycleTradesButton", priority = 2000, remap = false)
public abstract class EasyVillagersCycleTradesButtonMixin {
    /**
     * require = 1 makes the mixin fail loudly if the canCycle signature cannot be matched.
     */
    @Inject(
            method = "canCycle(Lnet/minecraft/world/inventory/MerchantMenu;)Z",
            at = @At("HEAD"),
            cancellable = true,
            remap = false,
            require = 1
    )
    private static void mcaVampirismCompat$allowFactionWrapperCycle(MerchantMenu menu,
                                                                    CallbackInfoReturnable<Boolean> cir) {
        // Menus with no tracked state fall through to Easy Villagers' own rule.
        if (!EasyVillagersCycleClientState.hasStateFor(menu.containerId)) {
            return;
        }
        // Setting a return value at HEAD cancels the original method, so its own rules are skipped
        // for tracked menus.
        cir.setReturnValue(EasyVillagersCycleClientState.isEnabledFor(menu.containerId)
                && !TradeCycleEligibility.hasActiveOffer(menu));
    }
}
