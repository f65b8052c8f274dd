package com.valdalix.mca_vampirism_compat.mixin;

import com.valdalix.mca_vampirism_compat.monster.McaSpecialVillagerMonsterIgnoreService;
import com.valdalix.mca_vampirism_compat.service.LegacyStateMigrationService;
import com.valdalix.mca_vampirism_compat.service.McaEditorTraitSyncService;
import com.valdalix.mca_vampirism_compat.service.McaNativeWerewolfProtectionService;
import com.valdalix.mca_vampirism_compat.service.McaSpecialistProfessionService;
import com.valdalix.mca_vampirism_compat.trait.McaTraitBridge;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.entity.npc.VillagerData;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

// Integration: hooks MCA villager loading, editor sync, fear sound and profession changes.
@Mixin(value = VillagerEntityMCA.class, remap = false)
public abstract class VillagerEntityMCAMixin {

    // Behavior: normalizes legacy trait entries in the saved data before MCA reads it.
    @Inject(method = "readAdditionalSaveData",
            at = @At("HEAD"))
    private void mcaVampCompat$normalizeLegacyTraitNbt(CompoundTag data, CallbackInfo ci) {
        // Runs at HEAD so MCA parses the already normalized trait entries.
        McaTraitBridge.normalizeLegacyTraitNbt(data);
    }

    // Behavior: migrates legacy state and clears the legacy native werewolf marker after loading.
    @Inject(method = "readAdditionalSaveData",
            at = @At("TAIL"))
    private void mcaVampirismCompat$migrateLegacyState(CompoundTag tag, CallbackInfo ci) {
        VillagerEntityMCA villager = (VillagerEntityMCA) (Object) this;
        // Migration runs before the native werewolf marker is cleared, since both read the same
        // loaded tag.
        LegacyStateMigrationService.migrate(villager, tag);
        McaNativeWerewolfProtectionService.clearLegacyNativeMarker(villager, tag);
    }

    // Behavior: reconciles faction traits only when the editor payload carries traits.
    @Inject(method = "readAdditionalSaveDataForEditor",
            at = @At("TAIL"))
    private void mcaVampirismCompat$reconcileEditorFactionTraits(CompoundTag data, CallbackInfo ci) {
        // Traits may arrive at the top level or nested under MCAData; either form triggers
        // reconciliation, and payloads without traits leave faction traits untouched.
        if (data.contains("Traits", Tag.TAG_COMPOUND)
                || (data.contains("MCAData", Tag.TAG_COMPOUND)
                && data.getCompound("MCAData").contains("Traits", Tag.TAG_COMPOUND))) {
            McaEditorTraitSyncService.reconcileEditedTraits((VillagerEntityMCA) (Object) this);
        }
    }

    // Behavior: cancels the surprised sound when the fear dialogue should be suppressed for this villager.
    @Inject(method = "playSurprisedSound", at = @At("HEAD"), cancellable = true)
    private void mcaVampirismCompat$suppressVampireFearSound(CallbackInfo ci) {
        VillagerEntityMCA villager = (VillagerEntityMCA) (Object) this;
        if (McaSpecialVillagerMonsterIgnoreService.shouldSuppressFearDialogue(villager)) {
            ci.cancel();
        }
    }

    // Behavior: rejects profession changes the specialist profession service does not allow for this villager.
    @Inject(method = "setVillagerData", at = @At("HEAD"), cancellable = true)
    private void mcaVampirismCompat$requireMatchingFactionForSpecialistProfession(VillagerData data, CallbackInfo ci) {
        VillagerEntityMCA villager = (VillagerEntityMCA) (Object) this;
        // Cancelling at HEAD discards the whole VillagerData change, not only the profession.
        if (McaSpecialistProfessionService.shouldRejectMcaProfessionChange(villager, data.getProfession())) {
            ci.cancel();
        }
    }
}
