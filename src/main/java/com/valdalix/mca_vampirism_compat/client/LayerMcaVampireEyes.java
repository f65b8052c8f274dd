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
    public void m_6494_(PoseStack stack, MultiBufferSource buffers, int packedLight, VillagerEntityMCA villager,
                       float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
                       float netHeadYaw, float headPitch) {
        // Always yield to MCA's native eye dyes when they are available.
        if (!McaVampirismCompatConfig.vampireEyesEnabled()
                || !McaVampireVisualData.isVampireVisual(villager)
                || McaNativeEyeAppearanceBridge.supportsNativeEyeDyes(villager)) return;

        VillagerEntityModelMCA<VillagerEntityMCA> model = m_117386_();
        // Part visibility is captured first and restored in finally so the parent renderer sees
        // the model unchanged even if rendering throws.
        VisibilityState state = VisibilityState.capture(model);
        try {
            // Render only the head so the eye texture is drawn on the face alone.
            model.f_102808_.f_104207_ = true;
            // Hat, body, arms and legs are hidden so only the head receives the overlay.
            model.f_102809_.f_104207_ = false;
            model.f_102810_.f_104207_ = false;
            model.f_102811_.f_104207_ = false;
            model.f_102812_.f_104207_ = false;
            model.f_102813_.f_104207_ = false;
            model.f_102814_.f_104207_ = false;

            VertexConsumer consumer = buffers.m_6299_(RenderType.m_110488_(
                    McaVampireEyeTextureResolver.getEyeTexture(villager)));
            // 0xF000F0 is full packed light, so the eyes render at full brightness regardless of
            // the light at the villager.
            model.m_7695_(stack, consumer, 0xF000F0,
                    OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F);
        } finally {
            state.restore(model);
        }
    }

    private record VisibilityState(boolean head, boolean hat, boolean body, boolean rightArm,
                                   boolean leftArm, boolean rightLeg, boolean leftLeg) {
        static VisibilityState capture(HumanoidModel<?> model) {
            return new VisibilityState(model.f_102808_.f_104207_, model.f_102809_.f_104207_, model.f_102810_.f_104207_,
                    model.f_102811_.f_104207_, model.f_102812_.f_104207_, model.f_102813_.f_104207_,
                    model.f_102814_.f_104207_);
        }

        void restore(HumanoidModel<?> model) {
            model.f_102808_.f_104207_ = head;
            model.f_102809_.f_104207_ = hat;
            model.f_102810_.f_104207_ = body;
            model.f_102811_.f_104207_ = rightArm;
            model.f_102812_.f_104207_ = leftArm;
            model.f_102813_.f_104207_ = rightLeg;
            model.f_102814_.f_104207_ = leftLeg;
        }
    }
}
