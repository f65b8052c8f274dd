package com.valdalix.mca_vampirism_compat.network.client;

import com.valdalix.mca_vampirism_compat.mission.MissionHighlightClientState;
import com.valdalix.mca_vampirism_compat.network.MissionDialogueClient;
import com.valdalix.mca_vampirism_compat.network.MissionDialogueClientBridge;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;

@EventBusSubscriber(modid = "mca_vamp_compat", value = Dist.CLIENT)
public final class MissionDialogueClientSetup {
    private MissionDialogueClientSetup() {}

    @SubscribeEvent
    public static void installHandlers(final FMLClientSetupEvent event) {
        // Client setup runs off the main thread, so installing the bridge callbacks is queued with
        // enqueueWork to run on the main thread during setup.
        event.enqueueWork(() -> MissionDialogueClientBridge.install(MissionDialogueClient::speak, MissionDialogueClient::closeIfStillTalkingTo));
    }

    /**
     * Highlighted mission targets belong to the world being left.
     */
    @SubscribeEvent
    public static void clearHighlights(final ClientPlayerNetworkEvent.LoggingOut event) {
        MissionHighlightClientState.clear();
    }
}
