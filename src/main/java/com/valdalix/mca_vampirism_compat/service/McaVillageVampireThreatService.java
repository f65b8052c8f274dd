/*
 * Spreads an alarm about a vampire incident to nearby MCA villagers and switches them into
 * defensive mode once enough alarms pile up. Each eligible villager counts threats in its
 * capability state within a configured tick window. Reaching the configured count enables defense
 * against the source and marks the source for retaliation.
 */
package com.valdalix.mca_vampirism_compat.service;

import com.valdalix.mca_vampirism_compat.McaVampirismCompat;
import com.valdalix.mca_vampirism_compat.capability.ModCapabilities;
import com.valdalix.mca_vampirism_compat.config.McaVampirismCompatConfig;
import com.valdalix.mca_vampirism_compat.util.McaHunterTargetUtil;

import java.util.UUID;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;

public final class McaVillageVampireThreatService {
    private McaVillageVampireThreatService() {
    }

    public static void recordVampireThreat(LivingEntity source, LivingEntity center, String reason) {
        if (!McaVampirismCompatConfig.enableMcaVillagerDefenseAgainstVampires()) {
            return;
        }
        if (center == null || center.level().isClientSide || !(center.level() instanceof ServerLevel level)) {
            return;
        }
        int radius = McaVampirismCompatConfig.vampireThreatAlertRadius();
        // The box grows by the configured radius horizontally but only by 8 blocks up and down.
        AABB area = center.getBoundingBox().inflate(radius, 8.0D, radius);
        UUID targetUuid = source == null ? null : source.getUUID();
        for (VillagerEntityMCA villager : level.getEntitiesOfClass(VillagerEntityMCA.class, area)) {
            // The center entity is skipped, as is any villager that cannot enter defensive mode.
            if (villager == center || !McaDefensiveVillagerService.canEnterDefensiveMode(villager)) {
                continue;
            }
            ModCapabilities.get(villager).ifPresent(state -> {
                int count = state.recordVampireThreat(villager.level().getGameTime(), McaVampirismCompatConfig.vampireThreatWindowTicks());
                McaVampirismCompat.debugLog("[DEFENSE] vampire threat recorded villager={} count={} reason={} source={}",
                    villager.getUUID(), count, reason, targetUuid);
                // Triggers at or above the threshold, e.g. with a threshold of 3 the third threat
                // inside the window enables defense; a null source enables defense with a null
                // target and no retaliation mark.
                if (count >= McaVampirismCompatConfig.vampireThreatCountToTriggerDefense()) {
                    McaDefensiveVillagerService.enableDefense(villager, reason, targetUuid);
                    if (source != null) {
                        McaHunterTargetUtil.markRetaliation(villager, source);
                    }
                }
            });
        }
    }

    public static void recordConversionThreat(VillagerEntityMCA convertedVillager) {
        if (convertedVillager == null || convertedVillager.level().isClientSide) {
            return;
        }
        // The converted villager is both source and center, so it is skipped while its neighbours
        // record a threat aimed at it.
        recordVampireThreat(convertedVillager, convertedVillager, "conversion");
    }
}
