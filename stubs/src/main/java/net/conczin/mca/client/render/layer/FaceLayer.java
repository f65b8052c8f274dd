// Stand-in for MCA's FaceLayer: draws the villager's eyes on the head in the colour getEyeColor gives.
package net.conczin.mca.client.render.layer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.conczin.mca.client.model.VillagerEntityModelMCA;
import net.conczin.mca.entity.VillagerEntityMCA;
import net.conczin.mca.entity.VillagerLike;
import net.conczin.mca.entity.ai.Genetics;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

// getEyeColor: an eye dye, else the genetic colour (melanin from blue to brown, brightened by the eye-brightness gene).
public class FaceLayer<T extends LivingEntity & VillagerLike<T>, M extends VillagerEntityModelMCA<T>> extends RenderLayer<T, M> {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("mca", "skins/face/eyes.png");

    public FaceLayer(RenderLayerParent<T, M> renderer) {
        super(renderer);
    }

    /** A dyed eye (dye not -1) shows its dye; otherwise the genetic colour. */
    public int getEyeColor(T villager, float partialTick, boolean leftEye) {
        if (villager instanceof VillagerEntityMCA mca) {
            int dye = leftEye ? mca.getEyeLeftDye() : mca.getEyeDye();
            if (dye != -1) {
                return 0xFF000000 | dye;
            }
        }
        Genetics genetics = villager.getGenetics();
        float melanin = genetics.getGene(Genetics.MELANIN);
        float brightness = 0.5F + 0.5F * genetics.getGene(Genetics.EYE_BRIGHTNESS);
        return 0xFF000000 | channel(70, 100, melanin, brightness) << 16
                | channel(110, 60, melanin, brightness) << 8 | channel(190, 30, melanin, brightness);
    }

    private static int channel(int light, int dark, float melanin, float brightness) {
        return Math.min(255, Math.round((light + (dark - light) * melanin) * brightness));
    }

    @Override
    public void render(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, T villager,
                       float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
                       float netHeadYaw, float headPitch) {
        VertexConsumer consumer = bufferSource.getBuffer(RenderType.entityCutoutNoCull(TEXTURE));
        poseStack.pushPose();
        getParentModel().head.translateAndRotate(poseStack);
        // Eyes are 2x1 pixels on the head's front face (the head cube spans -4..4 on x and z, -8..0 on y).
        eye(poseStack, consumer, packedLight, -3.0F, getEyeColor(villager, partialTick, false));
        eye(poseStack, consumer, packedLight, 1.0F, getEyeColor(villager, partialTick, true));
        poseStack.popPose();
    }

    private static void eye(PoseStack poseStack, VertexConsumer consumer, int packedLight, float fromX, int argb) {
        PoseStack.Pose pose = poseStack.last();
        float x1 = fromX / 16.0F;
        float x2 = (fromX + 2.0F) / 16.0F;
        float y1 = -4.0F / 16.0F;
        float y2 = -3.0F / 16.0F;
        float z = -4.01F / 16.0F;
        float[][] corners = {{x1, y2, 0.0F, 1.0F}, {x2, y2, 1.0F, 1.0F}, {x2, y1, 1.0F, 0.0F}, {x1, y1, 0.0F, 0.0F}};
        for (float[] corner : corners) {
            consumer.addVertex(pose.pose(), corner[0], corner[1], z)
                    .setColor(argb >> 16 & 0xFF, argb >> 8 & 0xFF, argb & 0xFF, argb >>> 24)
                    .setUv(corner[2], corner[3])
                    .setOverlay(OverlayTexture.NO_OVERLAY)
                    .setLight(packedLight)
                    .setNormal(pose, 0.0F, 0.0F, -1.0F);
        }
    }
}
