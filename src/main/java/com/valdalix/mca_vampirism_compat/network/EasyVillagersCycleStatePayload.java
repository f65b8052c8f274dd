/*
 * Carries a container id and an on/off flag from server to client, where ModNetwork passes both
 * values to EasyVillagersCycleClientState.update on the game thread.
 */
package com.valdalix.mca_vampirism_compat.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record EasyVillagersCycleStatePayload(int containerId, boolean enabled) implements CustomPacketPayload {
    public static final Type<EasyVillagersCycleStatePayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("mca_vamp_compat", "easy_villagers_cycle_state"));

    /**
     * The wire order is the varint container id followed by one boolean byte. The decoder reads
     * them in that same order, so the writer and reader lambdas must always change together.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, EasyVillagersCycleStatePayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, payload) -> {
                        buf.writeVarInt(payload.containerId());
                        buf.writeBoolean(payload.enabled());
                    },
                    buf -> new EasyVillagersCycleStatePayload(buf.readVarInt(), buf.readBoolean())
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
