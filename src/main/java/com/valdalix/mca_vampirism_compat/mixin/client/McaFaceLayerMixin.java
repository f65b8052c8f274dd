/*
 * Paints MCA villagers' eyes solid red when the vampire-eyes option is on and the villager is
 * marked as a vampire visual. It does so by replacing the colour MCA's face layer has already
 * computed, at the method's return.
 */
package com.valdalix.mca_vampirism_compat.mixin.client;

import com.valdalix.mca_vampirism_compat.config.McaVampirismCompatConfig;
import com.valdalix.mca_vampirism_compat.visual.McaVampireVisualData;

import net.conczin.mca.client.render.layer.FaceLayer;
import net.conczin.mca.entity.VillagerEntityMCA;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = FaceLayer.class, remap = false)
public abstract class McaFaceLayerMixin {
    /**
     * ARGB value: alpha 0xFF for full opacity, red 0xFF, green and blue 0.
     */
    private static final int OPAQUE_MAX_BRIGHT_RED = 0xFFFF0000;

    @Inject(
            method = "getEyeColor",
            at = @At("RETURN"),
            cancellable = true
    )
    private void mcaVampirismCompat$useNativeBrightRedEyes(LivingEntity entity, float partialTick, boolean leftEye,
                                                           CallbackInfoReturnable<Integer> cir) {
        if (!McaVampirismCompatConfig.vampireEyesEnabled()) {
            return;
        }
        // Other entities, and villagers that are not vampire visuals, keep the colour MCA
        // returned.
        if (entity instanceof VillagerEntityMCA villager && McaVampireVisualData.isVampireVisual(villager)) {
            cir.setReturnValue(OPAQUE_MAX_BRIGHT_RED);
        }
    }
}
