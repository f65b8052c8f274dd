/*
 * Server-to-client message asking the client to have a given villager speak a chat component.
 * ModNetwork hands it to MissionDialogueClientBridge.speak, which forwards the UUID and phrase to
 * whichever speech handler is installed.
 */
package com.valdalix.mca_vampirism_compat.network;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record MissionDialogueSpeechPayload(UUID villagerId, Component phrase) implements CustomPacketPayload {
    public static final Type<MissionDialogueSpeechPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("mca_vamp_compat", "mission_dialogue_speech"));

    public static final StreamCodec<RegistryFriendlyByteBuf, MissionDialogueSpeechPayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, payload) -> {
                        buf.writeUUID(payload.villagerId());
                        // The phrase goes through the vanilla component codec, which needs the
                        // registry-aware buffer this codec is typed for. It follows the UUID on
                        // the wire, and the decoder reads the two fields back in that same order.
                        ComponentSerialization.STREAM_CODEC.encode(buf, payload.phrase());
                    },
                    buf -> new MissionDialogueSpeechPayload(buf.readUUID(), ComponentSerialization.STREAM_CODEC.decode(buf))
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
