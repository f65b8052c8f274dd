// Stand-in for Bloodlines' mixin into Vampirism's VampirePlayer: a Bloodknight may bite a weakened vampire player.
package com.thedrofdoctoring.bloodlines.mixin;

import com.thedrofdoctoring.bloodlines.capabilities.bloodlines.vamp.BloodlineBloodknight;

import de.teamlapen.vampirism.api.entity.vampire.IVampire;
import de.teamlapen.vampirism.entity.player.vampire.VampirePlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = VampirePlayer.class, remap = false)
public abstract class VampirePlayerMixin {
    @Inject(method = "canBeBitten", at = @At("HEAD"), cancellable = true)
    private void bloodlines$bloodknightBite(IVampire biter, CallbackInfoReturnable<Boolean> cir) {
        VampirePlayer self = (VampirePlayer) (Object) this;
        if (biter instanceof VampirePlayer bloodknight && self.getLevel() > 0 && self.asEntity().isAlive()
                && BloodlineBloodknight.canFeedOnVampire(bloodknight, self.asEntity())) {
            cir.setReturnValue(true);
        }
    }
}
