/*
 * Thin wrappers that forward MCA villager, vampire and werewolf checks to the state services. The
 * LivingEntity overload of isMcaVillager casts to Entity so that it calls the Entity version
 * rather than itself.
 */
package com.valdalix.mca_vampirism_compat.util;

import com.valdalix.mca_vampirism_compat.service.McaVampireStateService;
import com.valdalix.mca_vampirism_compat.service.McaWerewolfStateService;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class McaVillagerUtil {
    private McaVillagerUtil() {
    }

    public static boolean isMcaVillager(Entity entity) {
        return McaVampireStateService.isMcaVillager(entity);
    }

    public static boolean isMcaVillager(LivingEntity entity) {
        return isMcaVillager((Entity) entity);
    }

    public static boolean isMcaVampire(Entity entity) {
        return McaVampireStateService.isVampire(entity);
    }

    public static boolean isMcaWerewolf(Entity entity) {
        return McaWerewolfStateService.isWerewolf(entity);
    }
}
