/*
 * Server-to-client snapshot of one diary page. It carries a session number, an open flag, the page
 * index and total, an optional target villager with a tracked flag, and at most 12 text lines.
 * ModNetwork passes it to MissionJournalClientBridge, and encode and decode must keep the same
 * field order.
 */
package com.valdalix.mca_vampirism_compat.network;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record MissionJournalPayload(
        long session,
        boolean open,
        int page,
        int total,
        UUID target,
        boolean tracked,
        List<Component> lines
) implements CustomPacketPayload {
    public static final Type<MissionJournalPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("mca_vamp_compat", "mission_journal"));

    public static final StreamCodec<RegistryFriendlyByteBuf, MissionJournalPayload> STREAM_CODEC =
            StreamCodec.of((buf, value) -> encode(value, buf), MissionJournalPayload::decode);

    public static void encode(MissionJournalPayload value, RegistryFriendlyByteBuf buf) {
        buf.writeLong(value.session());
        buf.writeBoolean(value.open());
        buf.writeVarInt(value.page());
        buf.writeVarInt(value.total());
        // A presence flag comes before the UUID, so a null target costs a single byte and decodes
        // back to null.
        buf.writeBoolean(value.target() != null);
        if (value.target() != null) {
            buf.writeUUID(value.target());
        }
        buf.writeBoolean(value.tracked());
        // The line count is written before the lines so that decode knows how many components to
        // read. A list longer than 12 still encodes, but it fails to decode on the receiving side.
        buf.writeVarInt(value.lines().size());

        for (Component line : value.lines()) {
            ComponentSerialization.STREAM_CODEC.encode(buf, line);
        }
    }

    public static MissionJournalPayload decode(RegistryFriendlyByteBuf buf) {
        long session = buf.readLong();
        boolean open = buf.readBoolean();
        int page = buf.readVarInt();
        int total = buf.readVarInt();
        UUID target = buf.readBoolean() ? buf.readUUID() : null;
        boolean tracked = buf.readBoolean();
        int lineCount = buf.readVarInt();
        // At most 12 lines fit on one diary page.
        if (lineCount < 0 || lineCount > 12 || page < 0 || total < 0) {
            throw new IllegalArgumentException("Invalid diary page");
        }
        List<Component> lines = new ArrayList<>();
        for (int index = 0; index < lineCount; index++) {
            lines.add(ComponentSerialization.STREAM_CODEC.decode(buf));
        }
        // List.copyOf makes the decoded list unmodifiable and rejects null elements.
        return new MissionJournalPayload(session, open, page, total, target, tracked, List.copyOf(lines));
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
