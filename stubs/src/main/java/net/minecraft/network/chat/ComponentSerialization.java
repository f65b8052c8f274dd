// Stand-in for Minecraft's ComponentSerialization: sends components over the network as JSON text.
package net.minecraft.network.chat;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public final class ComponentSerialization {
    /**
     * Sends JSON text; Minecraft sends NBT.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, Component> STREAM_CODEC = StreamCodec.of(
            (buf, component) -> buf.writeUtf(Component.Serializer.toJson(component, buf.registryAccess())),
            buf -> Component.Serializer.fromJson(buf.readUtf(), buf.registryAccess()));

    private ComponentSerialization() {
    }
}
