/*
 * Rebuilds a villager's special prices for one player by resetting them and recomputing them
 * through a mixin accessor, and reports whether that succeeded.
 */
package com.valdalix.mca_vampirism_compat.trade;

import com.valdalix.mca_vampirism_compat.McaVampirismCompat;
import com.valdalix.mca_vampirism_compat.mixin.accessor.VillagerTradeAccessor;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.minecraft.world.entity.player.Player;

public final class McaOfferPreparation {
    private McaOfferPreparation() {
    }

    public static boolean prepare(VillagerEntityMCA villager, Player player) {
        if (villager == null || player == null) {
            return false;
        }

        // Any runtime failure from the accessor is logged with the villager UUID and returned as
        // false. The session classes that call this ignore the result and continue cycling.
        try {
            VillagerTradeAccessor accessor = (VillagerTradeAccessor) villager;
            accessor.mcaVampCompat$resetSpecialPrices();
            accessor.mcaVampCompat$updateSpecialPrices(player);
            return true;
        } catch (RuntimeException exception) {
            McaVampirismCompat.LOGGER.warn(
                    "[MCA Reborn x Vampirism Compat] Could not prepare MCA 7.7.36 offers while cycling trades for {}",
                    villager.getUUID(), exception);
            return false;
        }
    }
}
