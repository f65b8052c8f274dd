/*
 * On the client only, installs MissionDialogueClient's speak and close handlers into
 * MissionDialogueClientBridge during client setup. It also registers a listener that empties the
 * highlighted mission targets when the player logs out.
 */
package com.valdalix.mca_vampirism_compat.network.client;

import com.valdalix.mca_vampirism_compat.mission.MissionHighlightClientState;
import com.valdalix.mca_vampirism_compat.network.MissionDialogueClient;
import com.valdalix.mca_vampirism_compat.network.MissionDialogueClientBridge;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.common.NeoForge;

@EventBusSubscriber(modid = "mca_vamp_compat", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class MissionDialogueClientSetup {
    private MissionDialogueClientSetup() {}

    @SubscribeEvent
    public static void installHandlers(final FMLClientSetupEvent event) {
        // enqueueWork runs the install on the main thread after parallel mod setup finishes, not
        // on the setup worker thread.
        event.enqueueWork(() -> MissionDialogueClientBridge.install(MissionDialogueClient::speak, MissionDialogueClient::closeIfStillTalkingTo));
        // The listener goes on NeoForge.EVENT_BUS rather than the mod bus this class subscribes
        // on, because LoggingOut is a game event.
        NeoForge.EVENT_BUS.addListener(MissionDialogueClientSetup::clearHighlights);
    }

    /**
     * Highlighted mission targets belong to the world being left.
     */
    public static void clearHighlights(final ClientPlayerNetworkEvent.LoggingOut event) {
        MissionHighlightClientState.clear();
    }
}
