// Stand-in for Vampirism's ModEffects: the effects the compat uses (sanguinare, poison).
package de.teamlapen.vampirism.core;

import de.teamlapen.vampirism.effects.SanguinareEffect;
import de.teamlapen.vampirism.effects.VampirismPoisonEffect;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.effect.MobEffect;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModEffects {
    private static final DeferredRegister<MobEffect> EFFECTS = DeferredRegister.create(Registries.MOB_EFFECT, "vampirism");

    public static final DeferredHolder<MobEffect, SanguinareEffect> SANGUINARE =
            EFFECTS.register("sanguinare", SanguinareEffect::new);
    public static final DeferredHolder<MobEffect, VampirismPoisonEffect> POISON =
            EFFECTS.register("poison", VampirismPoisonEffect::new);

    private ModEffects() {
    }

    static void register(IEventBus modBus) {
        EFFECTS.register(modBus);
    }
}
