/*
 * Cancels Easy Villagers' villager pickup whenever the faction permission service denies it for
 * this villager and player.
 */
package com.valdalix.mca_vampirism_compat.mixin;

import com.valdalix.mca_vampirism_compat.easyvillagers.McaFactionPickupPermissionService;

import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "de.maxhenkel.easyvillagers.events.VillagerEvents", remap = false, priority = 2000)
public abstract class EasyVillagersPickupMixin {

    /**
     * With require = 0, a missing pickUp method does not fail mixin loading; the hook is simply
     * not applied.
     */
    @Inject(method = "pickUp", at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    private static void vampirismMcaCompat$denyFactionPickup(Villager villager, Player player, CallbackInfo ci) {
        // The string labels the hooked call site and is passed to the permission service along
        // with the villager and player.
        if (McaFactionPickupPermissionService.denyPickupIfNeeded(villager, player, "VillagerEvents.pickUp")) {
            ci.cancel();
        }
    }
}
