// Stand-in for Vampirism's AggressiveVillagerEntity (vampirism:villager_angry): a villager that defends a hunter village.
package de.teamlapen.vampirism.entity.hunter;

import de.teamlapen.vampirism.core.ModEntities;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.Level;

public class AggressiveVillagerEntity extends Villager {
    public AggressiveVillagerEntity(EntityType<? extends AggressiveVillagerEntity> type, Level level) {
        super(type, level);
    }

    /** A new aggressive villager with the old one's villager data and name; the caller places it. */
    public static AggressiveVillagerEntity makeHunter(Villager villager) {
        AggressiveVillagerEntity hunter = ModEntities.VILLAGER_ANGRY.get().create(villager.level());
        if (hunter != null) {
            hunter.setVillagerData(villager.getVillagerData());
            hunter.setCustomName(villager.getCustomName());
        }
        return hunter;
    }
}
