// Stand-in for NeoForge's NetworkRegistry: the registered payload types per direction, and in-process delivery through their codecs.
package net.neoforged.neoforge.network.registration;

import io.netty.buffer.Unpooled;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class NetworkRegistry {
    private static final Logger LOGGER = LoggerFactory.getLogger(NetworkRegistry.class);
    private static final Map<ResourceLocation, Registration<?>> CLIENTBOUND = new ConcurrentHashMap<>();
    private static final Map<ResourceLocation, Registration<?>> SERVERBOUND = new ConcurrentHashMap<>();

    private NetworkRegistry() {
    }

    static <T extends CustomPacketPayload> void register(boolean toClient, CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        Map<ResourceLocation, Registration<?>> map = toClient ? CLIENTBOUND : SERVERBOUND;
        if (map.putIfAbsent(type.id(), new Registration<>(codec, handler)) != null) {
            throw new IllegalStateException("Payload " + type.id() + " is already registered for this direction");
        }
    }

    // Encodes the payload with its registered codec, decodes a copy and hands the copy to the receiving side's handler.
    public static void deliver(boolean toClient, CustomPacketPayload payload, Player receiver) {
        ResourceLocation id = payload.type().id();
        Registration<?> registration = (toClient ? CLIENTBOUND : SERVERBOUND).get(id);
        if (registration == null) {
            throw new UnsupportedOperationException("Payload " + id + " is not registered to be sent " + (toClient ? "to the client" : "to the server"));
        }
        registration.deliver(payload, receiver);
    }

    private record Registration<T extends CustomPacketPayload>(StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
            IPayloadHandler<T> handler) {
        @SuppressWarnings("unchecked")
        void deliver(CustomPacketPayload payload, Player receiver) {
            // Unlike NeoForge, which uses the connection's registry access, the buffer resolves
            // registry entries only through the built-in registries.
            RegistryAccess access = RegistryAccess.fromRegistryOfRegistries(BuiltInRegistries.REGISTRY);
            RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), access);
            codec.encode(buf, (T) payload);
            // No packet is sent: the copy is decoded at once in-process, and the handler runs on
            // the calling thread before deliver returns, unlike NeoForge's networked delivery.
            T received = codec.decode(buf);
            handler.handle(received, new IPayloadContext() {
                @Override
                public Player player() {
                    return receiver;
                }

                @Override
                public CompletableFuture<Void> enqueueWork(Runnable task) {
                    // Delivery happens on the game's main thread, so the work runs right away.
                    try {
                        task.run();
                        return CompletableFuture.completedFuture(null);
                    } catch (RuntimeException e) {
                        LOGGER.error("Failed to process a synchronized task of the payload: {}", payload.type().id(), e);
                        return CompletableFuture.failedFuture(e);
                    }
                }
            });
        }
    }
}
