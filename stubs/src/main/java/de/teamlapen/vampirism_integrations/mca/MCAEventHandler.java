// Stand-in for Vampirism Integrations' MCAEventHandler: a captured village's MCA villagers turn angry MCA villagers.
package de.teamlapen.vampirism_integrations.mca;

import de.teamlapen.vampirism.api.event.VampirismVillageEvent;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.neoforged.bus.api.SubscribeEvent;

public class MCAEventHandler {
    /** Replaces Vampirism's plain angry villager by an angry MCA villager for MCA villagers. */
    @SubscribeEvent
    public void onCreateAggressiveVillager(VampirismVillageEvent.MakeAggressive event) {
        if (event.getOldVillager() instanceof VillagerEntityMCA villager) {
            event.setCanceled(true);
            AggressiveVillagerEntityMCA angry = AggressiveVillagerEntityMCA.makeAngry(villager);
            if (angry != null) {
                villager.discard();
                villager.level().addFreshEntity(angry);
            }
        }
    }
}
