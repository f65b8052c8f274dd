// Stand-in for NeoForge's PacketDistributor: sends payloads between the integrated server and the in-process client.
package net.neoforged.neoforge.network;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public final class PacketDistributor {
    private PacketDistributor() {
    }

    // The client's player receives the payloads when it is the given player; other players have no client here.
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        Player clientPlayer = Minecraft.getInstance().player;
        if (clientPlayer == null || !clientPlayer.getUUID().equals(player.getUUID())) {
            // A send to any other player is dropped silently; NeoForge sends it over that player's
            // connection.
            return;
        }
        NetworkRegistry.deliver(true, payload, clientPlayer);
        for (CustomPacketPayload extra : payloads) {
            NetworkRegistry.deliver(true, extra, clientPlayer);
        }
    }

    // The server handles the payloads as sent by the client's player.
    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        Player sender = Minecraft.getInstance().player;
        if (sender == null) {
            throw new IllegalStateException("Cannot send a payload to the server without a client player");
        }
        NetworkRegistry.deliver(false, payload, sender);
        for (CustomPacketPayload extra : payloads) {
            NetworkRegistry.deliver(false, extra, sender);
        }
    }
}
