// Stand-in for MCA's VillagerEntityModelMCA: the humanoid villager model whose head and arms layers follow.
package net.conczin.mca.client.model;

import net.conczin.mca.entity.VillagerLike;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

public class VillagerEntityModelMCA<T extends LivingEntity & VillagerLike<T>> extends HumanoidModel<T> {
    public VillagerEntityModelMCA(ModelPart root) {
        super(root);
    }
}
