// Stand-in for Minecraft's ServerGamePacketListenerImpl: a logged-in player's game connection. The host's
// client is in-process, so payloads travel through PacketDistributor, not through this object.
package net.minecraft.server.network;

import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }
}
