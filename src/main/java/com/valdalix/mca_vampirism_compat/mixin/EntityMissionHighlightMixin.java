/*
 * Forces entities listed in the client mission highlight state to report themselves as glowing, on
 * the client side only.
 */
package com.valdalix.mca_vampirism_compat.mixin;

import com.valdalix.mca_vampirism_compat.mission.MissionHighlightClientState;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Makes entities highlighted in {@link MissionHighlightClientState} glow on the client only.
 */
@Mixin(Entity.class)
public abstract class EntityMissionHighlightMixin {

    @Inject(method = "isCurrentlyGlowing", at = @At("HEAD"), cancellable = true)
    private void mcaVampCompat$showAcceptedMissionTargetOnlyLocally(
        CallbackInfoReturnable<Boolean> cir) {
        Entity self = (Entity) (Object) this;
        // On the server, or for an entity that is not highlighted, the callback is left alone and
        // the original glow logic decides.
        if (self.level().isClientSide
            && MissionHighlightClientState.isHighlighted(self.getUUID())) {
            cir.setReturnValue(true);
        }
    }
}
