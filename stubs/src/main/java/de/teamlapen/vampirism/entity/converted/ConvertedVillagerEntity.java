// Stand-in for Vampirism's ConvertedVillagerEntity: a villager turned vampire, keeping its villager data.
package de.teamlapen.vampirism.entity.converted;

import de.teamlapen.vampirism.api.entity.convertible.IConvertedCreature;
import de.teamlapen.vampirism.core.ModEntities;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.Level;

public class ConvertedVillagerEntity extends Villager implements IConvertedCreature<Villager> {
    public ConvertedVillagerEntity(EntityType<? extends ConvertedVillagerEntity> type, Level level) {
        super(type, level);
    }

    /** A new converted villager with the old one's villager data and name; the caller places it. */
    public static ConvertedVillagerEntity makeFrom(Villager villager) {
        ConvertedVillagerEntity converted = ModEntities.VILLAGER_CONVERTED.get().create(villager.level());
        if (converted != null) {
            converted.setVillagerData(villager.getVillagerData());
            converted.setCustomName(villager.getCustomName());
        }
        return converted;
    }

    @Override
    public LivingEntity getRepresentingEntity() {
        return this;
    }
}
