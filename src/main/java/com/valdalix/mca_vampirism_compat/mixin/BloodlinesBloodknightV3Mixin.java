/*
 * Wraps the Helper.isVampire call inside BloodlineBloodknight.onEntityBloodDrink so that its
 * boolean result is passed to McaVampireFeedProtection.isBloodlinesVampireFeedTarget together with
 * the entity being drunk from. The original check still runs first, and the service decides the
 * final value from both.
 */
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
 * Same interception as {@link BloodlinesBloodknightMixin}, applied to the
 * {@code BloodlineBloodknight.onEntityBloodDrink} feeding path.
 */
@Pseudo
@Mixin(targets = "com.thedrofdoctoring.bloodlines.capabilities.bloodlines.vamp.BloodlineBloodknight", remap = false)
public abstract class BloodlinesBloodknightV3Mixin {
    /**
     * With require = 1, mixin application fails if this isVampire call cannot be found in the
     * target method. It is not skipped silently. Unlike the lambda hook, this handler is an
     * instance method because onEntityBloodDrink is not static.
     */
    @WrapOperation(
            method = "onEntityBloodDrink(Lnet/minecraft/world/entity/LivingEntity;Lde/teamlapen/vampirism/entity/player/vampire/VampirePlayer;ILde/teamlapen/vampirism/api/event/BloodDrinkEvent$PlayerDrinkBloodEvent;)V",
            at = @At(value = "INVOKE", target = "Lde/teamlapen/vampirism/util/Helper;isVampire(Lnet/minecraft/world/entity/Entity;)Z"),
            require = 1,
            remap = false)
    private boolean mcaVampirismCompat$recognizeMcaVampireDuringBloodknightDrink(
            Entity source,
            Operation<Boolean> original) {
        // A non-living source becomes null here, so the service then gets the original result with
        // no target entity.
        LivingEntity target = source instanceof LivingEntity living ? living : null;
        return McaVampireFeedProtection.isBloodlinesVampireFeedTarget(original.call(source), target);
    }
}
