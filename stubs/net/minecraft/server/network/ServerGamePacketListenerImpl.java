// Stand-in for Minecraft's ServerGamePacketListenerImpl: the server's connection to one player; in single-player
// what it sends reaches that player's client at once (a carried-item packet moves the client's selected slot).
package net.minecraft.server.network;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.game.ClientboundSetCarriedItemPacket;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    private final ServerPlayer player;

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    public void send(Object packet) {
        player.receivePacket(packet);
        if (packet instanceof ClientboundSetCarriedItemPacket p && Minecraft.getInstance().player != null) {
            Minecraft.getInstance().player.getInventory().selected = p.slot();
        }
    }
}
