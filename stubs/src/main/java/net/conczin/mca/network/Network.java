// Stand-in for MCA's Network: sends MCA's messages; in the integrated host the client is in this process.
package net.conczin.mca.network;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public final class Network {
    private Network() {
    }

    /** Delivers the message to the player's client; a player with no client here receives nothing. */
    public static void sendToPlayer(Message message, ServerPlayer player) {
        Player clientPlayer = Minecraft.getInstance().player;
        // A player whose client is not in this process never gets the message here. MCA itself
        // sends it as a packet over that player's connection.
        if (clientPlayer != null && clientPlayer.getUUID().equals(player.getUUID())) {
            message.receive();
        }
    }
}
