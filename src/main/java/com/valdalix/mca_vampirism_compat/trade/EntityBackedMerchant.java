/*
 * Declares one accessor, mcaVampCompat$getTradeSoundEntity, that returns an Entity for an
 * implementing merchant.
 */
package com.valdalix.mca_vampirism_compat.trade;

import net.minecraft.world.entity.Entity;

public interface EntityBackedMerchant {
    Entity mcaVampCompat$getTradeSoundEntity();
}
