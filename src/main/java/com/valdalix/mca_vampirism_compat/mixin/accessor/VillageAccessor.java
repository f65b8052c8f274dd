/*
 * Gives read access to the server level that an MCA village keeps in a private field, using
 * unremapped field names.
 */
package com.valdalix.mca_vampirism_compat.mixin.accessor;

import net.conczin.mca.server.world.data.Village;
import net.minecraft.server.level.ServerLevel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(value = Village.class, remap = false)
public interface VillageAccessor {
    @Accessor("world")
    ServerLevel mcaVampCompat$getWorld();
}
