package com.valdalix.mca_vampirism_compat.easyvillagers.client;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ScreenEvent;

@EventBusSubscriber(modid = "mca_vamp_compat", value = Dist.CLIENT)
public final class EasyVillagersCycleClientEvents {
    private EasyVillagersCycleClientEvents() {}

    /**
     * Fires for every screen, not only merchant screens, so recorded state never outlives the
     * screen it came from.
     */
    @SubscribeEvent
    public static void clearBeforeOpening(ScreenEvent.Opening event) {
        // Any newly opening screen drops the cycle state of the previous container.
        EasyVillagersCycleClientState.clear();
    }
}
