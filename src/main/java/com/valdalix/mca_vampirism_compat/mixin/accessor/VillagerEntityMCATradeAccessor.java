/*
 * Mixin interface applied to VillagerEntityMCA with remapping off, so code can cast a villager to
 * it and call the villager's own method.
 */
package com.valdalix.mca_vampirism_compat.mixin.accessor;

import net.conczin.mca.entity.VillagerEntityMCA;

import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Exposes MCA's trade offer preparation for a given player.
 */
@Mixin(value = VillagerEntityMCA.class, remap = false)
public interface VillagerEntityMCATradeAccessor {
    /**
     * The target is matched by this exact name because remap is false, so it must match the method
     * name in the villager class.
     */
    @Invoker("copiedPrepareOffersFor")
    void mcaVampCompat$prepareMcaOffers(Player player);
}
