// Stand-in for Minecraft's ServerGamePacketListenerImpl: the server's connection to one player; in single-player
// what it sends reaches that player's client at once.
package net.minecraft.server.network;

import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    private final ServerPlayer player;

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    public void send(Object packet) { player.receivePacket(packet); }
}
