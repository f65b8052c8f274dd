/*
 * Server-to-client toggle that marks one villager as highlighted or not. ModNetwork passes the
 * UUID and the flag to MissionHighlightClientState.set.
 */
package com.valdalix.mca_vampirism_compat.network;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record MissionHighlightPayload(UUID villagerId, boolean highlighted) implements CustomPacketPayload {
    public static final Type<MissionHighlightPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("mca_vamp_compat", "mission_highlight"));

    public static final StreamCodec<RegistryFriendlyByteBuf, MissionHighlightPayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, payload) -> {
                        // Encoded as the UUID followed by one boolean, and read back in the same
                        // order by the decoder below.
                        buf.writeUUID(payload.villagerId());
                        buf.writeBoolean(payload.highlighted());
                    },
                    buf -> new MissionHighlightPayload(buf.readUUID(), buf.readBoolean())
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
