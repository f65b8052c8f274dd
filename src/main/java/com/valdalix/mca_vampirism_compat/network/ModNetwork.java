/*
 * Registers the mod's six custom payloads on the mca_vamp_compat channel. Five of them travel from
 * server to client and feed client state holders or the bridge classes, while the journal request
 * travels from client to server and reaches the mission service. Every handler defers its work
 * through enqueueWork, so it runs on the main game thread rather than the network thread.
 */
package com.valdalix.mca_vampirism_compat.network;

import com.valdalix.mca_vampirism_compat.easyvillagers.client.EasyVillagersCycleClientState;
import com.valdalix.mca_vampirism_compat.mission.MissionHighlightClientState;
import com.valdalix.mca_vampirism_compat.mission.OccultVillageMissionService;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class ModNetwork {
    private ModNetwork() {}

    public static void registerPayloads(RegisterPayloadHandlersEvent event) {
        // Both sides must register the same version string; NeoForge's channel negotiation rejects
        // a peer that reports a different version.
        PayloadRegistrar registrar = event.registrar("mca_vamp_compat").versioned("4");
        registrar.playToClient(
                MissionJournalPayload.TYPE,
                MissionJournalPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> MissionJournalClientBridge.receive(payload)));
        registrar.playToServer(
                MissionJournalRequest.TYPE,
                MissionJournalRequest.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    Player sender = context.player();
                    // The mission service needs a server-side player, so a sender of any other
                    // type is ignored.
                    if (sender instanceof ServerPlayer player) {
                        OccultVillageMissionService.journalRequest(player, payload);
                    }
                }));
        registrar.playToClient(
                EasyVillagersCycleStatePayload.TYPE,
                EasyVillagersCycleStatePayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> EasyVillagersCycleClientState.update(
                        payload.containerId(), payload.enabled())));
        registrar.playToClient(
                MissionHighlightPayload.TYPE,
                MissionHighlightPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> MissionHighlightClientState.set(
                        payload.villagerId(), payload.highlighted())));
        // Dialogue payloads reach MissionDialogueClient only through handlers installed in the
        // bridge. If no handlers are installed, these payloads are dropped without effect.
        registrar.playToClient(
                MissionDialogueSpeechPayload.TYPE,
                MissionDialogueSpeechPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> MissionDialogueClientBridge.speak(payload)));
        registrar.playToClient(
                MissionDialogueClosePayload.TYPE,
                MissionDialogueClosePayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> MissionDialogueClientBridge.close(payload)));
    }
}
