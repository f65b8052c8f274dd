/*
 * Burns adult MCA vampire villagers standing in daylight, when config enables it, dealing 1 fire
 * damage once every 20 ticks on the server only. isSunlightExposed holds the exposure rule: the
 * dimension must have skylight, it must be day, the villager must see the sky, it must not be in
 * water, rain or a bubble column, and the head slot must be empty.
 */
package com.valdalix.mca_vampirism_compat.service;

import com.valdalix.mca_vampirism_compat.config.McaVampirismCompatConfig;
import com.valdalix.mca_vampirism_compat.util.McaVillagerUtil;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.conczin.mca.entity.ai.relationship.AgeState;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class McaVampireSunlightHandler {

    private static final int SUN_DAMAGE_INTERVAL_TICKS = 20;
    private static final float SUN_DAMAGE = 1.0F;

    private McaVampireSunlightHandler() {
    }

    public static void processSunlightDamage(LivingEntity entity) {
        if (!McaVampirismCompatConfig.vampireVillagersBurnInSun()) {
            return;
        }

        if (entity.level().isClientSide) {
            return;
        }

        // Damage lands only on ticks divisible by 20: tickCount 40 hurts, 41 through 59 do not.
        if (entity.tickCount % SUN_DAMAGE_INTERVAL_TICKS != 0) {
            return;
        }

        if (!(entity instanceof VillagerEntityMCA villager)) {
            return;
        }

        if (villager.getAgeState() != AgeState.ADULT) {
            return;
        }

        if (!McaVillagerUtil.isMcaVampire(entity)) {
            return;
        }

        if (!isSunlightExposed(entity)) {
            return;
        }

        entity.hurt(entity.damageSources().onFire(), SUN_DAMAGE);
    }

    public static boolean isSunlightExposed(LivingEntity entity) {
        Level level = entity.level();

        if (!level.dimensionType().hasSkyLight()) {
            return false;
        }

        if (!level.isDay()) {
            return false;
        }

        if (!level.canSeeSky(entity.blockPosition())) {
            return false;
        }

        // Any item in the head slot, whatever its type, blocks exposure.
        if (entity.isInWaterRainOrBubble()) {
            return false;
        }

        ItemStack headItem = entity.getItemBySlot(EquipmentSlot.HEAD);

        return headItem.isEmpty();
    }
}
