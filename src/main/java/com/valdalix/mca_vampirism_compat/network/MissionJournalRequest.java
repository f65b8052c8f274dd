/*
 * Client-to-server journal request carrying a session number, a page number, a select flag and an
 * optional target villager. ModNetwork passes it, together with the sending ServerPlayer, to
 * OccultVillageMissionService.journalRequest.
 */
package com.valdalix.mca_vampirism_compat.network;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record MissionJournalRequest(long session, int page, boolean select, UUID target)
        implements CustomPacketPayload {
    public static final Type<MissionJournalRequest> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("mca_vamp_compat", "mission_journal_request"));

    public static final StreamCodec<RegistryFriendlyByteBuf, MissionJournalRequest> STREAM_CODEC =
            StreamCodec.of((buf, value) -> encode(value, buf), MissionJournalRequest::decode);

    public static void encode(MissionJournalRequest value, RegistryFriendlyByteBuf buf) {
        buf.writeLong(value.session());
        buf.writeVarInt(value.page());
        buf.writeBoolean(value.select());
        // A null target is sent as a false flag with no UUID bytes after it.
        buf.writeBoolean(value.target() != null);
        if (value.target() != null) {
            buf.writeUUID(value.target());
        }
    }

    public static MissionJournalRequest decode(RegistryFriendlyByteBuf buf) {
        // Java evaluates constructor arguments from left to right, so the reads follow the encoded
        // order. The last argument reads the presence flag first and only then the UUID.
        return new MissionJournalRequest(
                buf.readLong(),
                buf.readVarInt(),
                buf.readBoolean(),
                buf.readBoolean() ? buf.readUUID() : null);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
