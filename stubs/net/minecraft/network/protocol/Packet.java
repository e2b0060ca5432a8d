// Stand-in for Minecraft's Packet: a vanilla packet, handled by the side it is sent to.
package net.minecraft.network.protocol;

import net.minecraft.server.level.ServerPlayer;

public interface Packet {
    /** The server's handling of a packet from this player. */
    void handle(ServerPlayer player);
}
