// Stand-in for Vampirism's ModDataComponents: the blood bottle's blood component.
package de.teamlapen.vampirism.core;

import de.teamlapen.vampirism.items.component.BottleBlood;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModDataComponents {
    private static final DeferredRegister<DataComponentType<?>> COMPONENTS =
            DeferredRegister.create(Registries.DATA_COMPONENT_TYPE, "vampirism");

    public static final DeferredHolder<DataComponentType<?>, DataComponentType<BottleBlood>> BOTTLE_BLOOD =
            COMPONENTS.register("bottle_blood", () -> DataComponentType.<BottleBlood>builder().build());

    private ModDataComponents() {
    }

    static void register(IEventBus modBus) {
        COMPONENTS.register(modBus);
    }
}
