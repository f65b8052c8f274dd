/*
 * Server-to-client message naming the villager whose dialogue screen should close. ModNetwork
 * routes it to MissionDialogueClientBridge.close, and the only data on the wire is the UUID.
 */
package com.valdalix.mca_vampirism_compat.network;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record MissionDialogueClosePayload(UUID villagerId) implements CustomPacketPayload {
    public static final Type<MissionDialogueClosePayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("mca_vamp_compat", "mission_dialogue_close"));

    public static final StreamCodec<RegistryFriendlyByteBuf, MissionDialogueClosePayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, payload) -> buf.writeUUID(payload.villagerId()),
                    buf -> new MissionDialogueClosePayload(buf.readUUID())
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
