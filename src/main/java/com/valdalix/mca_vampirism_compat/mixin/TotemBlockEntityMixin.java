package com.valdalix.mca_vampirism_compat.mixin;

import com.valdalix.mca_vampirism_compat.McaVampirismCompat;
import com.valdalix.mca_vampirism_compat.service.McaAggressiveVillagerProtectionService;
import com.valdalix.mca_vampirism_compat.service.McaVillageEffectBoundsService;

import de.teamlapen.vampirism.blockentity.TotemBlockEntity;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.npc.Villager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

// Integration: hooks into Vampirism's totem block entity to keep MCA villages in sync with totem state.
@Mixin(value = TotemBlockEntity.class, remap = false)
public abstract class TotemBlockEntityMixin {

    // Behavior: cancels Vampirism's aggressive villager replacement when the protection service says the MCA entity must be preserved.
    @Inject(method = "makeAgressive(Lnet/minecraft/world/entity/npc/Villager;)V",
            at = @At("HEAD"),
            cancellable = true)
    private static void mcaVampirismCompat$blockBaseAggressiveVillagerReplacement(Villager villager, CallbackInfo ci) {
        // Runs at HEAD, so cancelling here skips all of Vampirism's replacement logic for this
        // villager; the two strings only identify the call site and event for the service.
        if (McaAggressiveVillagerProtectionService.shouldCancelReplacement(
                villager,
                "TotemBlockEntity.makeAgressive",
                "vampirism:villager_angry")) {
            // Guards against a null villager so the log call itself cannot throw before the
            // cancel.
            McaVampirismCompat.debugLog(
                    "[AGGRESSIVE-VILLAGERS] base handler canceled reason=MCA_PRESERVE_ENTITY target={}",
                    villager == null ? null : villager.getUUID());
            // Cancelling a void static handler leaves the original villager in place instead of
            // the aggressive replacement.
            ci.cancel();
        }
    }

    // Behavior: refreshes MCA village effect bounds after Vampirism changes totem data.
    @Inject(method = "setChanged()V", at = @At("TAIL"))
    private void mcaVampirismCompat$refreshMcaVillageEffects(CallbackInfo ci) {
        // Injected at TAIL so the service sees the totem data Vampirism has just committed.
        McaVillageEffectBoundsService.onTotemChanged((TotemBlockEntity) (Object) this);
    }

    // Behavior: on the client the fog area is read from the loaded tag; on the server
    // the loaded totem is registered so its village effects are available right away.
    @Inject(method = "loadAdditional(Lnet/minecraft/nbt/CompoundTag;Lnet/minecraft/core/HolderLookup$Provider;)V",
            at = @At("TAIL"))
    private void mcaVampirismCompat$registerLoadedTotem(CompoundTag tag, HolderLookup.Provider registries,
            CallbackInfo ci) {
        // Mixin instances are the target at runtime; the double cast through Object is needed
        // because the mixin class is not a TotemBlockEntity at compile time.
        TotemBlockEntity totem = (TotemBlockEntity) (Object) this;
        // A totem loaded before it has a level is treated as server-side and registered.
        if (totem.getLevel() != null && totem.getLevel().isClientSide) {
            McaVillageEffectBoundsService.applyClientFogArea(totem, tag);
        } else {
            // Loading reuses the change path so a freshly loaded totem is registered exactly like
            // an edited one.
            McaVillageEffectBoundsService.onTotemChanged(totem);
        }
    }

    // Behavior: adds the derived fog area to the update tag sent to clients.
    @Inject(method = "getUpdateTag(Lnet/minecraft/core/HolderLookup$Provider;)Lnet/minecraft/nbt/CompoundTag;",
            at = @At("RETURN"))
    private void mcaVampirismCompat$writeDerivedFogForClient(HolderLookup.Provider registries,
            CallbackInfoReturnable<CompoundTag> cir) {
        // Writes into the tag Vampirism already built, so the client receives its fields plus the
        // fog area that applyClientFogArea reads back.
        McaVillageEffectBoundsService.writeClientFogArea(
                (TotemBlockEntity) (Object) this,
                cir.getReturnValue());
    }

    // Behavior: unregisters the totem when its chunk is unloaded so no stale entry is kept.
    @Inject(method = "onChunkUnloaded()V",
            at = @At("HEAD"))
    private void mcaVampirismCompat$unregisterUnloadedTotem(CallbackInfo ci) {
        // Runs at HEAD, before Vampirism's own unload handling, while the totem state is still
        // intact.
        McaVillageEffectBoundsService.onTotemChunkUnloaded((TotemBlockEntity) (Object) this);
    }

    // Behavior: unregisters the totem once the block entity is removed.
    @Inject(method = "setRemoved()V", at = @At("TAIL"))
    private void mcaVampirismCompat$unregisterRemovedTotem(CallbackInfo ci) {
        // Removal and chunk unload are both handled, since either can end the block entity's life
        // in the loaded world.
        McaVillageEffectBoundsService.onTotemRemoved((TotemBlockEntity) (Object) this);
    }
}
