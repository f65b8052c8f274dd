package com.valdalix.mca_vampirism_compat.mixin;

import com.valdalix.mca_vampirism_compat.monster.McaSpecialVillagerMonsterIgnoreService;

import net.conczin.mca.entity.ai.brain.VillagerBrain;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

// Integration: keeps MCA's panic state from reacting to special villagers.
@Mixin(value = VillagerBrain.class, remap = false)
public abstract class VillagerBrainMixin {

    // Behavior: reports "not panicking" when the ignore service suppresses the flag for this brain.
    @Inject(method = "isPanicking", at = @At("HEAD"), cancellable = true)
    private void mcaVampirismCompat$suppressVampirePanicFlag(CallbackInfoReturnable<Boolean> cir) {
        // Only overrides the answer when suppressed; otherwise MCA's own isPanicking result
        // stands.
        if (McaSpecialVillagerMonsterIgnoreService.shouldSuppressPanicFlagFromBrain(this)) {
            cir.setReturnValue(false);
        }
    }

    // Behavior: runs after think() because it may set the panic flag internally without going through isPanicking().
    @Inject(method = "think", at = @At("TAIL"))
    private void mcaVampirismCompat$forceSpecialVillagerPanicFalse(CallbackInfo ci) {
        // Clears a panic flag that think() may have set directly, which the isPanicking override
        // alone would not reach.
        McaSpecialVillagerMonsterIgnoreService.forceTrackedPanicFalseFromBrain(this);
    }
}
