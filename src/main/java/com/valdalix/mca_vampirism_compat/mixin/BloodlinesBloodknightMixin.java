package com.valdalix.mca_vampirism_compat.mixin;

import com.valdalix.mca_vampirism_compat.service.McaVampireFeedProtection;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Routes the {@code Helper.isVampire} check in the Bloodlines blood drink handler through
 * {@link McaVampireFeedProtection} so MCA vampire villagers can be recognized as vampire feed targets.
 * {@link BloodlinesBloodknightV3Mixin} covers the same check in {@code BloodlineBloodknight}.
 */
@Pseudo
@Mixin(targets = "com.thedrofdoctoring.bloodlines.capabilities.bloodlines.BloodlineEventHandler", remap = false)
public abstract class BloodlinesBloodknightMixin {
    /**
     * Wraps only the Helper.isVampire call inside the onBloodDrink lambda; require = 1 makes the
     * mixin fail to apply if that call is not found. The original check still runs first and its
     * result is passed on, so this can only widen what counts as a vampire target.
     */
    @WrapOperation(
            method = "lambda$onBloodDrink$2(Lde/teamlapen/vampirism/api/event/BloodDrinkEvent$PlayerDrinkBloodEvent;Lde/teamlapen/vampirism/entity/player/vampire/VampirePlayer;Lcom/thedrofdoctoring/bloodlines/capabilities/bloodlines/BloodlineManager;)V",
            at = @At(value = "INVOKE", target = "Lde/teamlapen/vampirism/util/Helper;isVampire(Lnet/minecraft/world/entity/Entity;)Z"),
            require = 1,
            remap = false)
    private static boolean mcaVampirismCompat$recognizeMcaVampireDuringBloodknightDrink(
            Entity source,
            Operation<Boolean> original) {
        // Non-living sources are passed as null, leaving the decision to the original result.
        LivingEntity target = source instanceof LivingEntity living ? living : null;
        return McaVampireFeedProtection.isBloodlinesVampireFeedTarget(original.call(source), target);
    }
}
