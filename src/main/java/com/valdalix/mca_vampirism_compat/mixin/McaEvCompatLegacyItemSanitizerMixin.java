/*
 * Hooks three CompatLogic methods at their return and passes each method's result to a sanitizer,
 * so callers receive the cleaned value. The return value is never replaced, so any cleanup must
 * act on the returned tag or stack itself. With require = 0 and @Pseudo, the hooks are skipped
 * silently when CompatLogic or one of its methods is absent.
 */
package com.valdalix.mca_vampirism_compat.mixin;

import com.valdalix.mca_vampirism_compat.easyvillagers.LegacyEmptyItemStackSanitizer;
import com.valdalix.mca_vampirism_compat.easyvillagers.McaEvStatePayload;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "com.valdalix.mcaevcompat.CompatLogic",
        priority = 2000,
        remap = false)
public abstract class McaEvCompatLegacyItemSanitizerMixin {

    @Inject(method = "sanitizeStoredVillagerData",
            at = @At("RETURN"),
            require = 0,
            remap = false)
    private static void mcaVampirismCompat$sanitizeLegacyItemCompounds(
            CompoundTag data, CallbackInfoReturnable<CompoundTag> cir) {
        // The input tag is ignored; only the result the method produced is sanitized.
        LegacyEmptyItemStackSanitizer.sanitize(cir.getReturnValue());
    }

    @Inject(method = "prepareMcaHydrationData",
            at = @At("RETURN"),
            require = 0,
            remap = false)
    private static void mcaVampirismCompat$sanitizeHydrationData(
            CompoundTag data, String entityType, CallbackInfoReturnable<CompoundTag> cir) {
        // Same pass for hydration data; entityType is not consulted.
        LegacyEmptyItemStackSanitizer.sanitize(cir.getReturnValue());
    }

    /**
     * Canonicalize only our own legacy state payload, and only at this method
     * boundary.
     */
    @Inject(method = "sanitizeStoredMcaVillagerStack",
            at = @At("RETURN"),
            require = 0,
            remap = false)
    private static void mcaVampirismCompat$sanitizeOwnLegacyPayload(
            ItemStack stack, CallbackInfoReturnable<ItemStack> cir) {
        McaEvStatePayload.sanitizeLegacyStatePayload(cir.getReturnValue());
    }
}
