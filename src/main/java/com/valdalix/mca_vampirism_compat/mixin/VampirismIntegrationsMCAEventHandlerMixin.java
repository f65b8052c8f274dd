/*
 * Cuts off the integration's MakeAggressive event handler before it replaces a villager, whenever
 * the protection service says the entity should be kept. The handler's own code runs only when the
 * service returns false. @Pseudo and require = 0 keep loading safe if the handler class or method
 * is absent. The service decision is shared with the makeAngry hook and given a different source
 * label.
 */
package com.valdalix.mca_vampirism_compat.mixin;

import com.valdalix.mca_vampirism_compat.McaVampirismCompat;
import com.valdalix.mca_vampirism_compat.service.McaAggressiveVillagerProtectionService;

import de.teamlapen.vampirism.api.event.VampirismVillageEvent;

import net.conczin.mca.entity.VillagerEntityMCA;

import net.minecraft.world.entity.npc.Villager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "de.teamlapen.vampirism_integrations.mca.MCAEventHandler", remap = false)
public abstract class VampirismIntegrationsMCAEventHandlerMixin {
    @Inject(method = "onCreateAggressiveVillager", at = @At("HEAD"), cancellable = true, require = 0)
    private void mcaVampirismCompat$blockAggressiveMcaReplacement(VampirismVillageEvent.MakeAggressive event, CallbackInfo ci) {
        Villager oldVillager = event.getOldVillager();
        // Only MCA villagers get a predicted aggressive type; any other villager, or null, is
        // reported as "unknown".
        String newType = oldVillager instanceof VillagerEntityMCA mcaVillager ? McaAggressiveVillagerProtectionService.predictedMcaAggressiveType(mcaVillager) : "unknown";

        if (McaAggressiveVillagerProtectionService.shouldCancelReplacement(oldVillager, "MCAEventHandler.onCreateAggressiveVillager", newType)) {
            // Canceling the event lets anything that checks it after this handler see the refusal,
            // while ci.cancel below only skips this handler's body.
            event.setCanceled(true);
            McaVampirismCompat.debugLog("[AGGRESSIVE-VILLAGERS] integration handler canceled reason=MCA_PRESERVE_ENTITY target={}", oldVillager == null ? null : oldVillager.getUUID());
            ci.cancel();
        }
    }
}
