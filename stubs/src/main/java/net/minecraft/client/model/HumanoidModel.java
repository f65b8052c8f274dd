// Stand-in for Minecraft's HumanoidModel: head, hat, body, arms and legs posed from head turn and limb swing.
package net.minecraft.client.model;

import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

public class HumanoidModel<T extends LivingEntity> extends EntityModel<T> {
    public final ModelPart head;
    public final ModelPart hat;
    public final ModelPart body;
    public final ModelPart rightArm;
    public final ModelPart leftArm;
    public final ModelPart rightLeg;
    public final ModelPart leftLeg;

    public HumanoidModel(ModelPart root) {
        head = root.getChild("head");
        hat = root.getChild("hat");
        body = root.getChild("body");
        rightArm = root.getChild("right_arm");
        leftArm = root.getChild("left_arm");
        rightLeg = root.getChild("right_leg");
        leftLeg = root.getChild("left_leg");
    }

    /** The baked humanoid part tree with the vanilla pivots (what createMesh plus bakeRoot give). */
    public static ModelPart createRoot() {
        return new ModelPart(Map.of(
                "head", part(0.0F, 0.0F),
                "hat", part(0.0F, 0.0F),
                "body", part(0.0F, 0.0F),
                "right_arm", part(-5.0F, 2.0F),
                "left_arm", part(5.0F, 2.0F),
                "right_leg", part(-1.9F, 12.0F),
                "left_leg", part(1.9F, 12.0F)));
    }

    private static ModelPart part(float x, float y) {
        ModelPart part = new ModelPart(Map.of());
        part.setPos(x, y, 0.0F);
        return part;
    }

    /**
     * Only head turn and limb swing are posed, and ageInTicks is ignored; Minecraft's model also
     * handles crouching, riding, attacking, held items and the idle arm bob.
     */
    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                          float netHeadYaw, float headPitch) {
        head.yRot = netHeadYaw * ((float) Math.PI / 180.0F);
        head.xRot = headPitch * ((float) Math.PI / 180.0F);
        hat.copyFrom(head);
        float swing = limbSwing * 0.6662F;
        rightArm.xRot = (float) Math.cos(swing + Math.PI) * limbSwingAmount;
        leftArm.xRot = (float) Math.cos(swing) * limbSwingAmount;
        rightLeg.xRot = (float) Math.cos(swing) * 1.4F * limbSwingAmount;
        leftLeg.xRot = (float) Math.cos(swing + Math.PI) * 1.4F * limbSwingAmount;
    }
}
