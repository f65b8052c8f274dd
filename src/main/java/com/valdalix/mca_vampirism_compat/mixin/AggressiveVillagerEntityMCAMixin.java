/*
 * Stops the Vampirism Integrations helper makeAngry from building an aggressive villager for an
 * MCA villager when the protection service says to keep it. @Pseudo and require = 0 let the game
 * load with no error if that class or method is absent. The check runs at the head of the static
 * method, before any of its own code.
 */
package com.valdalix.mca_vampirism_compat.mixin;

import com.valdalix.mca_vampirism_compat.McaVampirismCompat;
import com.valdalix.mca_vampirism_compat.service.McaAggressiveVillagerProtectionService;

import net.conczin.mca.entity.VillagerEntityMCA;

import net.minecraft.world.entity.npc.Villager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "de.teamlapen.vampirism_integrations.mca.AggressiveVillagerEntityMCA", remap = false)
public abstract class AggressiveVillagerEntityMCAMixin {
    @Inject(method = "makeAngry", at = @At("HEAD"), cancellable = true, require = 0)
    private static void mcaVampirismCompat$blockMakeAngry(VillagerEntityMCA entity, CallbackInfoReturnable<Villager> cir) {
        // A null entity skips the prediction call and gets a fixed type string, but it is still
        // passed on to the service.
        String newType = entity == null ? "vampirism_integrations:unknown_villager_mca_angry" : McaAggressiveVillagerProtectionService.predictedMcaAggressiveType(entity);

        if (McaAggressiveVillagerProtectionService.shouldCancelReplacement(entity, "AggressiveVillagerEntityMCA.makeAngry", newType)) {
            McaVampirismCompat.debugLog("[AGGRESSIVE-VILLAGERS] makeAngry blocked reason=MCA_PRESERVE_ENTITY target={}", entity == null ? null : entity.getUUID());
            // Setting a return value on this cancellable callback ends makeAngry at once, so it
            // returns null and its own body never runs.
            cir.setReturnValue(null);
        }
    }
}
