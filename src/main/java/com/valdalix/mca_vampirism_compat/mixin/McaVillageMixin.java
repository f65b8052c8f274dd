/*
 * Tells McaVillageEffectBoundsService that a village's bounds may have changed, after its
 * dimensions are recalculated and when removing a building leaves none.
 */
package com.valdalix.mca_vampirism_compat.mixin;

import com.valdalix.mca_vampirism_compat.service.McaVillageEffectBoundsService;

import net.conczin.mca.server.world.data.Village;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = Village.class, remap = false)
public abstract class McaVillageMixin {

    @Inject(
            method = "calculateDimensions()V",
            at = @At("TAIL")
    )
    private void mcaVampirismCompat$refreshEffectsAfterDimensionChange(CallbackInfo ci) {
        // At TAIL, so the service sees the freshly calculated dimensions.
        McaVillageEffectBoundsService.onMcaVillageBoundsChanged((Village) (Object) this);
    }

    /**
     * Refresh the village effect bounds only when the last building has been
     * removed.
     */
    @Inject(
            method = "removeBuilding(I)V",
            at = @At("TAIL")
    )
    private void mcaVampirismCompat$refreshEffectsAfterLastBuildingRemoval(int buildingId, CallbackInfo ci) {
        Village village = (Village) (Object) this;
        // Checked after the removal, so removing one of several buildings does not notify here.
        if (village.getBuildings().isEmpty()) {
            McaVillageEffectBoundsService.onMcaVillageBoundsChanged(village);
        }
    }
}
