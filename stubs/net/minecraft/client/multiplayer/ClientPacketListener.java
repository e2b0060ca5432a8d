// Stand-in for Minecraft's ClientPacketListener: the client's connection; in single-player its packets
// reach the integrated server's player on the server thread.
package net.minecraft.client.multiplayer;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;

public final class ClientPacketListener {
    private final ServerPlayer serverPlayer;

    public ClientPacketListener(ServerPlayer serverPlayer) {
        this.serverPlayer = serverPlayer;
    }

    public void send(Packet packet) {
        serverPlayer.getServer().execute(() -> packet.handle(serverPlayer));
    }
}
