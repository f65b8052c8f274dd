// Stand-in for Vampirism's ModRegistries: puts all of Vampirism's deferred registers on the mod bus.
package de.teamlapen.vampirism.core;

import net.neoforged.bus.api.IEventBus;

public final class ModRegistries {
    private ModRegistries() {
    }

    public static void init(IEventBus modBus) {
        ModBlocks.register(modBus);
        ModItems.register(modBus);
        ModDataComponents.register(modBus);
        ModEffects.register(modBus);
        ModEntities.register(modBus);
        ModTiles.register(modBus);
        ModVillage.register(modBus);
    }
}
