/*
 * Lets code outside the class call three private vanilla villager trade methods: opening trade
 * with a player, clearing special prices and recomputing special prices for a player.
 */
package com.valdalix.mca_vampirism_compat.mixin.accessor;

import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(Villager.class)
public interface VillagerTradeAccessor {
    @Invoker("startTrading")
    void mcaVampCompat$startTrading(Player player);

    @Invoker("resetSpecialPrices")
    void mcaVampCompat$resetSpecialPrices();

    @Invoker("updateSpecialPrices")
    void mcaVampCompat$updateSpecialPrices(Player player);

}
