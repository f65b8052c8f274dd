/*
 * Supplies Vampirism status effects as registry holders, the form that effect-related game calls
 * take instead of raw MobEffect instances.
 */
package com.valdalix.mca_vampirism_compat.util;

import de.teamlapen.vampirism.core.ModEffects;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.effect.MobEffect;

public final class VampirismEffectCompat {
    private VampirismEffectCompat() {
    }

    /**
     * Resolves the Sanguinare effect through Vampirism's registered supplier each time it is
     * called.
     */
    public static Holder<MobEffect> sanguinare() {
        return BuiltInRegistries.MOB_EFFECT.wrapAsHolder(ModEffects.SANGUINARE.get());
    }

    /**
     * Wraps any registered effect the same way.
     */
    public static Holder<MobEffect> holder(MobEffect effect) {
        return BuiltInRegistries.MOB_EFFECT.wrapAsHolder(effect);
    }
}
