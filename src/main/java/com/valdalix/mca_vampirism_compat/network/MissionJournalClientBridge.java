/*
 * Forwards each received journal payload to a single installed consumer, which does nothing until
 * install is called.
 */
package com.valdalix.mca_vampirism_compat.network;

import java.util.function.Consumer;

public final class MissionJournalClientBridge {
    private static Consumer<MissionJournalPayload> receiver = payload -> {};

    public static void install(Consumer<MissionJournalPayload> handler) {
        // Each call replaces the previous receiver, so only the most recently installed one gets
        // payloads.
        receiver = handler;
    }

    public static void receive(MissionJournalPayload payload) {
        receiver.accept(payload);
    }
}
