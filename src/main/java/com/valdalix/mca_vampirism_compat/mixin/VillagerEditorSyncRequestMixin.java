/*
 * After MCA's villager editor saves a submitted edit to an entity on the server, passes that
 * entity to the editor trait sync service so it can reconcile the entity's traits.
 */
package com.valdalix.mca_vampirism_compat.mixin;

import com.valdalix.mca_vampirism_compat.service.McaEditorTraitSyncService;

import net.conczin.mca.network.c2s.VillagerEditorSyncRequest;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = VillagerEditorSyncRequest.class, remap = false)
public abstract class VillagerEditorSyncRequestMixin {

    /**
     * TAIL places the call before the method's final return, so reconciliation sees the entity
     * after the editor's changes are applied. Only the entity is passed on; the player and the raw
     * tag are not.
     */
    @Inject(method = "saveEntity", at = @At("TAIL"), remap = false)
    private void mcaVampirismCompat$reconcileCompletedEditorSave(
            ServerPlayer player,
            Entity entity,
            CompoundTag data,
            CallbackInfo ci
    ) {
        McaEditorTraitSyncService.reconcileCompletedEditorSave(entity);
    }
}
