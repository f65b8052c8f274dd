/*
 * Holds swappable handlers so that the network layer can route dialogue payloads without naming
 * the client classes that act on them. Both handlers do nothing until install replaces them.
 */
package com.valdalix.mca_vampirism_compat.network;

import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.minecraft.network.chat.Component;

public final class MissionDialogueClientBridge {
    private static BiConsumer<UUID, Component> speechHandler = (villagerId, phrase) -> {};
    private static Consumer<UUID> closeHandler = villagerId -> {};

    private MissionDialogueClientBridge() {}

    public static void install(BiConsumer<UUID, Component> speech, Consumer<UUID> close) {
        // A null argument installs a no-op instead, so speak and close never call a null handler.
        speechHandler = speech == null ? (villagerId, phrase) -> {} : speech;
        closeHandler = close == null ? villagerId -> {} : close;
    }

    public static void speak(MissionDialogueSpeechPayload payload) {
        // A null payload is dropped before it reaches the handler.
        if (payload != null) {
            speechHandler.accept(payload.villagerId(), payload.phrase());
        }
    }

    public static void close(MissionDialogueClosePayload payload) {
        if (payload != null) {
            closeHandler.accept(payload.villagerId());
        }
    }
}
