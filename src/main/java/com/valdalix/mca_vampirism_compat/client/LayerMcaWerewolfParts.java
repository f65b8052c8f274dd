/*
 * Draws werewolf parts on MCA villagers as flat-coloured boxes: two-layer ears on the head and
 * three claws on each arm. Each frame, render checks the config toggles and the villager's
 * werewolf visual flag, then builds boxes with renderBox, which writes six quads through quad and
 * vertex into one cutout, no-cull buffer. Each box is placed in a model part's local space by
 * pushing the pose, applying that part's transform, drawing, and popping. Debug logging runs only
 * on frames whose villager tick count is a multiple of 40.
 */
package com.valdalix.mca_vampirism_compat.client;

import com.valdalix.mca_vampirism_compat.McaVampirismCompat;
import com.valdalix.mca_vampirism_compat.config.McaVampirismCompatConfig;
import com.valdalix.mca_vampirism_compat.visual.McaWerewolfVisualData;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.conczin.mca.client.model.VillagerEntityModelMCA;
import net.conczin.mca.entity.VillagerEntityMCA;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

public class LayerMcaWerewolfParts extends RenderLayer<VillagerEntityMCA, VillagerEntityModelMCA<VillagerEntityMCA>> {
    /**
     * Texture sampled under every box; the per-vertex colours tint it, and each face maps it once
     * with UVs from 0 to 1.
     */
    private static final ResourceLocation DEBUG_VISIBLE_TEXTURE = ResourceLocation.fromNamespaceAndPath("minecraft", "textures/block/gray_wool.png");

    public LayerMcaWerewolfParts(RenderLayerParent<VillagerEntityMCA, VillagerEntityModelMCA<VillagerEntityMCA>> parent) {
        super(parent);
    }

    @Override
    public void render(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, VillagerEntityMCA villager,
                       float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        // The check is logged before the early return, so villagers that are not drawn still show
        // up in debug output.
        boolean shouldRender = shouldRender(villager);
        logRenderCheck(villager, shouldRender);
        if (!shouldRender) {
            return;
        }

        // No-cull draws both sides of every quad, so a face is visible no matter which way its
        // corners wind.
        VertexConsumer consumer = bufferSource.getBuffer(RenderType.entityCutoutNoCull(DEBUG_VISIBLE_TEXTURE));
        VillagerEntityModelMCA<VillagerEntityMCA> model = getParentModel();
        // Ears and claws are toggled independently; shouldRender has already required at least one
        // of them to be on.
        if (McaVampirismCompatConfig.werewolfVillagerEarsEnabled()) {
            renderEars(poseStack, consumer, packedLight, model.head);
        }
        if (McaVampirismCompatConfig.werewolfVillagerClawsEnabled()) {
            renderClaws(poseStack, consumer, packedLight, model.rightArm, true);
            renderClaws(poseStack, consumer, packedLight, model.leftArm, false);
        }
        logRendered(villager);
    }

    /**
     * All three conditions must hold. The config checks come first, so the entity check is skipped
     * by short-circuiting when the feature is off.
     */
    private boolean shouldRender(VillagerEntityMCA villager) {
        return McaVampirismCompatConfig.werewolfVillagerAppearanceEnabled()
                && (McaVampirismCompatConfig.werewolfVillagerEarsEnabled() || McaVampirismCompatConfig.werewolfVillagerClawsEnabled())
                && McaWerewolfVisualData.isWerewolfVisual(villager);
    }

    /**
     * Negative Y points up in entity model space, so after the head transform these boxes reach
     * from -0.30 up to -0.62.
     */
    private static void renderEars(PoseStack poseStack, VertexConsumer consumer, int packedLight, ModelPart head) {
        poseStack.pushPose();
        head.translateAndRotate(poseStack);

        // Dark outer ear boxes, one on each side of the head's X axis, mirrored about zero.
        renderBox(poseStack, consumer, packedLight,
                -0.34F, -0.62F, -0.04F,
                -0.18F, -0.30F, 0.12F,
                91, 63, 45, 255);
        renderBox(poseStack, consumer, packedLight,
                0.18F, -0.62F, -0.04F,
                0.34F, -0.30F, 0.12F,
                91, 63, 45, 255);
        // Lighter inner boxes lie inside the outer boxes' X and Y ranges, but their Z range is
        // shifted by 0.01 to 0.015, so the two boxes never share a face plane.
        renderBox(poseStack, consumer, packedLight,
                -0.30F, -0.58F, -0.025F,
                -0.21F, -0.36F, 0.13F,
                134, 96, 71, 255);
        renderBox(poseStack, consumer, packedLight,
                0.21F, -0.58F, -0.025F,
                0.30F, -0.36F, 0.13F,
                134, 96, 71, 255);

        poseStack.popPose();
    }

    private static void renderClaws(PoseStack poseStack, VertexConsumer consumer, int packedLight, ModelPart arm, boolean rightArm) {
        poseStack.pushPose();
        arm.translateAndRotate(poseStack);

        // The side factor mirrors X between the arms. The offsets are -0.045, 0 and 0.045; for the
        // left arm, index 0 spans 0.075 to 0.115 and index 2 spans 0.165 to 0.205. That gives
        // three claws, each 0.04 wide, with 0.005 gaps between them.
        float side = rightArm ? -1.0F : 1.0F;
        for (int index = 0; index < 3; index++) {
            float offset = (index - 1) * 0.045F;
            renderBox(poseStack, consumer, packedLight,
                    side * (0.12F + offset), 0.58F, -0.12F,
                    side * (0.16F + offset), 0.78F, -0.04F,
                    218, 218, 204, 255);
        }

        poseStack.popPose();
    }

    private static void renderBox(PoseStack poseStack, VertexConsumer consumer, int packedLight,
                                  float minX, float minY, float minZ,
                                  float maxX, float maxY, float maxZ,
                                  int red, int green, int blue, int alpha) {
        // Sorting each axis is needed because mirrored claws pass reversed bounds. For example,
        // right-arm index 1 gives minX -0.12 and maxX -0.16, which become x1 = -0.16 and x2 =
        // -0.12.
        float x1 = Math.min(minX, maxX);
        float x2 = Math.max(minX, maxX);
        float y1 = Math.min(minY, maxY);
        float y2 = Math.max(minY, maxY);
        float z1 = Math.min(minZ, maxZ);
        float z2 = Math.max(minZ, maxZ);

        // The pose is read after the parent part's transform, so all six faces share the same
        // matrix.
        PoseStack.Pose pose = poseStack.last();
        // Faces are emitted in the order +Z, -Z, +Y, -Y, +X, -X, each with its outward axis as the
        // normal.
        quad(consumer, pose, packedLight, x1, y1, z2, x2, y1, z2, x2, y2, z2, x1, y2, z2, 0.0F, 0.0F, 1.0F, red, green, blue, alpha);
        quad(consumer, pose, packedLight, x2, y1, z1, x1, y1, z1, x1, y2, z1, x2, y2, z1, 0.0F, 0.0F, -1.0F, red, green, blue, alpha);
        quad(consumer, pose, packedLight, x1, y2, z2, x2, y2, z2, x2, y2, z1, x1, y2, z1, 0.0F, 1.0F, 0.0F, red, green, blue, alpha);
        quad(consumer, pose, packedLight, x1, y1, z1, x2, y1, z1, x2, y1, z2, x1, y1, z2, 0.0F, -1.0F, 0.0F, red, green, blue, alpha);
        quad(consumer, pose, packedLight, x2, y1, z2, x2, y1, z1, x2, y2, z1, x2, y2, z2, 1.0F, 0.0F, 0.0F, red, green, blue, alpha);
        quad(consumer, pose, packedLight, x1, y1, z1, x1, y1, z2, x1, y2, z2, x1, y2, z1, -1.0F, 0.0F, 0.0F, red, green, blue, alpha);
    }

    /**
     * The four corners are written in the given order with UVs (0,0), (1,0), (1,1), (0,1), so the
     * whole texture stretches across each face whatever its size.
     */
    private static void quad(VertexConsumer consumer, PoseStack.Pose pose, int packedLight,
                             float x1, float y1, float z1,
                             float x2, float y2, float z2,
                             float x3, float y3, float z3,
                             float x4, float y4, float z4,
                             float normalX, float normalY, float normalZ,
                             int red, int green, int blue, int alpha) {
        vertex(consumer, pose, packedLight, x1, y1, z1, 0.0F, 0.0F, normalX, normalY, normalZ, red, green, blue, alpha);
        vertex(consumer, pose, packedLight, x2, y2, z2, 1.0F, 0.0F, normalX, normalY, normalZ, red, green, blue, alpha);
        vertex(consumer, pose, packedLight, x3, y3, z3, 1.0F, 1.0F, normalX, normalY, normalZ, red, green, blue, alpha);
        vertex(consumer, pose, packedLight, x4, y4, z4, 0.0F, 1.0F, normalX, normalY, normalZ, red, green, blue, alpha);
    }

    private static void vertex(VertexConsumer consumer, PoseStack.Pose pose, int packedLight,
                               float x, float y, float z, float u, float v,
                               float normalX, float normalY, float normalZ,
                               int red, int green, int blue, int alpha) {
        // The position is transformed by the pose matrix and the normal by the pose's normal
        // matrix. NO_OVERLAY keeps the hurt tint off these parts.
        consumer.addVertex(pose.pose(), x, y, z)
                .setColor(red, green, blue, alpha)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(packedLight)
                .setNormal(pose, normalX, normalY, normalZ);
    }

    /**
     * Several frames can fall within one tick, so a qualifying tick may log more than once.
     */
    private static void logRenderCheck(VillagerEntityMCA villager, boolean shouldRender) {
        if (McaVampirismCompatConfig.werewolfVillagerAppearanceDebug() && villager.tickCount % 40 == 0) {
            McaVampirismCompat.debugLog("[WEREWOLF-APPEARANCE] render check villager={} convertedVisual={} enabled={} render={} texture={}",
                    villager.getUUID(),
                    McaWerewolfVisualData.isWerewolfVisual(villager),
                    McaVampirismCompatConfig.werewolfVillagerAppearanceEnabled(),
                    shouldRender,
                    DEBUG_VISIBLE_TEXTURE);
        }
    }

    /**
     * Reached only after the enabled parts were drawn, so the output confirms an actual draw.
     */
    private static void logRendered(VillagerEntityMCA villager) {
        if (McaVampirismCompatConfig.werewolfVillagerAppearanceDebug() && villager.tickCount % 40 == 0) {
            McaVampirismCompat.debugLog("[WEREWOLF-APPEARANCE] rendered villager={} ears={} claws={}",
                    villager.getUUID(),
                    McaVampirismCompatConfig.werewolfVillagerEarsEnabled(),
                    McaVampirismCompatConfig.werewolfVillagerClawsEnabled());
        }
    }
}
