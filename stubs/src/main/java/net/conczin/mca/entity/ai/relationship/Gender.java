// Stand-in for MCA's Gender: the villager's gender and the entity type used for it.
package net.conczin.mca.entity.ai.relationship;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.conczin.mca.registry.EntitiesMCA;
import net.minecraft.world.entity.EntityType;

public enum Gender {
    UNASSIGNED, MALE, FEMALE, NEUTRAL;

    public EntityType<VillagerEntityMCA> getVillagerType() {
        return this == FEMALE ? EntitiesMCA.FEMALE_VILLAGER : EntitiesMCA.MALE_VILLAGER;
    }
}
