/*
 * Exposes the villager an MCA interaction screen was opened for, through a Mixin-generated getter
 * on its private field.
 */
package com.valdalix.mca_vampirism_compat.mixin.client;

import net.conczin.mca.client.gui.InteractScreen;
import net.conczin.mca.entity.VillagerLike;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(InteractScreen.class)
public interface InteractScreenAccessor {
    @Accessor("villager")
    VillagerLike<?> mcaVampCompat$getVillager();
}
