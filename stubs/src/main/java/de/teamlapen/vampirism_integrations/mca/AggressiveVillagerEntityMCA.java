// Stand-in for Vampirism Integrations' angry MCA villager: the MCA villager that replaces a calm one in a captured village.
package de.teamlapen.vampirism_integrations.mca;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.conczin.mca.entity.ai.relationship.Gender;
import net.conczin.mca.registry.EntitiesMCA;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class AggressiveVillagerEntityMCA extends VillagerEntityMCA {
    public AggressiveVillagerEntityMCA(EntityType<VillagerEntityMCA> type, Level level, Gender gender) {
        super(type, level, gender);
    }

    /** An angry copy of the villager (same data, new identity), not yet in the level. */
    @SuppressWarnings("unchecked")
    public static AggressiveVillagerEntityMCA makeAngry(VillagerEntityMCA villager) {
        EntityType<VillagerEntityMCA> type = (EntityType<VillagerEntityMCA>) villager.getType();
        Gender gender = type == EntitiesMCA.FEMALE_VILLAGER ? Gender.FEMALE : Gender.MALE;
        AggressiveVillagerEntityMCA angry = new AggressiveVillagerEntityMCA(type, villager.level(), gender);
        CompoundTag data = new CompoundTag();
        villager.saveWithoutId(data);
        data.remove("UUID");
        angry.load(data);
        return angry;
    }
}
