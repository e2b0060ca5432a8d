// Stand-in for Minecraft's ServerGamePacketListenerImpl: the server's side of a player's connection; vanilla
// packets sent through it reach the client's copy of the player.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.game.ClientboundSetCarriedItemPacket;

public final class ServerGamePacketListenerImpl {
    private final List<Object> sent = new ArrayList<>();

    public void send(Object packet) {
        sent.add(packet);
        if (packet instanceof ClientboundSetCarriedItemPacket p && Minecraft.getInstance().player != null) {
            Minecraft.getInstance().player.getInventory().selected = p.slot();
        }
    }

    /** Every vanilla packet sent to this player. */
    public List<Object> sent() { return sent; }
}
