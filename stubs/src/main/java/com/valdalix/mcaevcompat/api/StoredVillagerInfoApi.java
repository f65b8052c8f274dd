// Stand-in for mca-ev-compat's StoredVillagerInfoApi: other mods add tooltip lines for stored villagers.
package com.valdalix.mcaevcompat.api;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public final class StoredVillagerInfoApi {
    private static final Map<String, BiConsumer<ItemStack, List<Component>>> CONTRIBUTORS = new ConcurrentHashMap<>();

    private StoredVillagerInfoApi() {
    }

    public static void register(String modId, BiConsumer<ItemStack, List<Component>> contributor) {
        CONTRIBUTORS.put(modId, contributor);
    }

    /** Adds every registered mod's lines for the stored villager stack. */
    public static void appendInfo(ItemStack stack, List<Component> lines) {
        CONTRIBUTORS.values().forEach(contributor -> contributor.accept(stack, lines));
    }
}
