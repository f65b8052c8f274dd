/*
 * Exposes private state of a Vampirism totem block entity through Mixin-generated getters: whether
 * it is complete, inside a village or disabled, and the set of village POI records it holds.
 */
package com.valdalix.mca_vampirism_compat.mixin.accessor;

import de.teamlapen.vampirism.blockentity.TotemBlockEntity;

import java.util.Set;

import net.minecraft.world.entity.ai.village.poi.PoiRecord;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(value = TotemBlockEntity.class, remap = false)
public interface TotemBlockEntityAccessor {
    @Accessor("isComplete")
    boolean mcaVampCompat$isComplete();

    @Accessor("isInsideVillage")
    boolean mcaVampCompat$isInsideVillage();

    @Accessor("isDisabled")
    boolean mcaVampCompat$isDisabled();

    @Accessor("village")
    Set<PoiRecord> mcaVampCompat$getVillagePois();
}
