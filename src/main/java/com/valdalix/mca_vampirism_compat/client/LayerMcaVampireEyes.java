/*
 * Draws Vampirism's eye texture over the head of MCA villagers marked as vampires, as a fallback
 * for villagers whose class lacks native eye-dye methods. render checks the config flag, the
 * vampire visual state and native support. It then temporarily hides every humanoid part except
 * the head and draws the model again with the eyes render type and the texture chosen by
 * McaVampireEyeTextureResolver. Finally it restores the original part visibility.
 */
package com.valdalix.mca_vampirism_compat.client;

import com.valdalix.mca_vampirism_compat.appearance.McaNativeEyeAppearanceBridge;
import com.valdalix.mca_vampirism_compat.config.McaVampirismCompatConfig;
import com.valdalix.mca_vampirism_compat.visual.McaVampireVisualData;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.conczin.mca.client.model.VillagerEntityModelMCA;
import net.conczin.mca.entity.VillagerEntityMCA;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;

/**
 * Draws Vampirism's eye overlay on vampire MCA villagers that lack native eye-dye support.
 * The layer does nothing when vampire eyes are disabled in the config.
 */
public final class LayerMcaVampireEyes extends RenderLayer<VillagerEntityMCA, VillagerEntityModelMCA<VillagerEntityMCA>> {

    public LayerMcaVampireEyes(RenderLayerParent<VillagerEntityMCA, VillagerEntityModelMCA<VillagerEntityMCA>> parent) {
        super(parent);
    }

    @Override
    public void render(PoseStack stack, MultiBufferSource buffers, int packedLight, VillagerEntityMCA villager,
                       float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
                       float netHeadYaw, float headPitch) {
        // Always yield to MCA's native eye dyes when they are available.
        if (!McaVampirismCompatConfig.vampireEyesEnabled()
                || !McaVampireVisualData.isVampireVisual(villager)
                || McaNativeEyeAppearanceBridge.supportsNativeEyeDyes(villager)) return;

        VillagerEntityModelMCA<VillagerEntityMCA> model = getParentModel();
        // The parent model is shared with the main render and the other layers, so visibility is
        // saved here and put back in finally, even if rendering throws.
        VisibilityState state = VisibilityState.capture(model);
        try {
            // Render only the head so the eye texture is drawn on the face alone.
            model.head.visible = true;
            // The hat is hidden as well, so the eye texture is not also mapped onto the outer head
            // geometry.
            model.hat.visible = false;
            model.body.visible = false;
            model.rightArm.visible = false;
            model.leftArm.visible = false;
            model.rightLeg.visible = false;
            model.leftLeg.visible = false;

            // The texture file depends on the eye index stored in the villager's visual data.
            VertexConsumer consumer = buffers.getBuffer(RenderType.eyes(
                    McaVampireEyeTextureResolver.getEyeTexture(villager)));
            model.renderToBuffer(stack, consumer, 0xF000F0,
                    OverlayTexture.NO_OVERLAY, 0xFFFFFFFF);
        } finally {
            state.restore(model);
        }
    }

    /**
     * Holds only the seven humanoid parts toggled in render; any other model parts are neither
     * saved nor changed.
     */
    private record VisibilityState(boolean head, boolean hat, boolean body, boolean rightArm,
                                   boolean leftArm, boolean rightLeg, boolean leftLeg) {
        static VisibilityState capture(HumanoidModel<?> model) {
            return new VisibilityState(model.head.visible, model.hat.visible, model.body.visible,
                    model.rightArm.visible, model.leftArm.visible, model.rightLeg.visible,
                    model.leftLeg.visible);
        }

        void restore(HumanoidModel<?> model) {
            model.head.visible = head;
            model.hat.visible = hat;
            model.body.visible = body;
            model.rightArm.visible = rightArm;
            model.leftArm.visible = leftArm;
            model.rightLeg.visible = rightLeg;
            model.leftLeg.visible = leftLeg;
        }
    }
}
