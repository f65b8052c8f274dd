// Stand-in for MCA's VillagerEntityMCARenderer: the MCA villager model with MCA's face layer.
package net.conczin.mca.client.render;

import net.conczin.mca.client.model.VillagerEntityModelMCA;
import net.conczin.mca.client.render.layer.FaceLayer;
import net.conczin.mca.entity.VillagerEntityMCA;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.resources.ResourceLocation;

public class VillagerEntityMCARenderer
        extends LivingEntityRenderer<VillagerEntityMCA, VillagerEntityModelMCA<VillagerEntityMCA>> {
    private static final ResourceLocation SKIN = ResourceLocation.fromNamespaceAndPath("mca", "skins/skin/villager.png");

    public VillagerEntityMCARenderer() {
        super(new VillagerEntityModelMCA<>(HumanoidModel.createRoot()));
        // Only the face layer is added here; MCA's renderer also adds skin, clothing and hair
        // layers.
        addLayer(new FaceLayer<>(this));
    }

    @Override
    public ResourceLocation getTextureLocation(VillagerEntityMCA villager) {
        return SKIN;
    }
}
