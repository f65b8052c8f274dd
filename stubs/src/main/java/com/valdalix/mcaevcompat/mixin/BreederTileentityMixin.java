// Stand-in for mca-ev-compat's mixin into Easy Villagers' breeder: two stored MCA parents breed an MCA baby instead.
package com.valdalix.mcaevcompat.mixin;

import com.valdalix.mcaevcompat.EasyVillagersBlockCompat;

import de.maxhenkel.easyvillagers.blocks.tileentity.BreederTileentity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = BreederTileentity.class, remap = false)
public abstract class BreederTileentityMixin {
    @Inject(method = "breed", at = @At("HEAD"), cancellable = true)
    private void mcaEvCompat$breedMcaChild(CallbackInfo ci) {
        BreederTileentity breeder = (BreederTileentity) (Object) this;
        if (EasyVillagersBlockCompat.tryBreedMcaChild(breeder, breeder.getVillager1(), breeder.getVillager2(),
                breeder.getFoodInventory(), breeder.getOutputInventory()) != EasyVillagersBlockCompat.BreederResult.PASS) {
            ci.cancel();
        }
    }
}
