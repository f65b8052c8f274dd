// Stand-in for NeoForge's GameData: fires one RegisterEvent per registry on the mod buses.
package net.neoforged.neoforge.registries;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.neoforged.fml.ModLoader;

public final class GameData {
    private GameData() {
    }

    public static void postRegisterEvents() {
        NeoForgeRegistries.lookup(NeoForgeRegistries.Keys.ATTACHMENT_TYPES.location());
        List<Registry<?>> registries = new ArrayList<>();
        BuiltInRegistries.REGISTRY.forEach(registries::add);
        for (Registry<?> registry : registries) {
            // Stops at the first exception; NeoForge finishes all registries, then rethrows.
            ModLoader.postEvent(new RegisterEvent(registry.key(), registry));
        }
    }
}
