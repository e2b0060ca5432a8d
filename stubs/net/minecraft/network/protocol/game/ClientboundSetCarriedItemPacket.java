// Stand-in for Minecraft's ClientboundSetCarriedItemPacket: the server selects a hotbar slot on the client.
package net.minecraft.network.protocol.game;

public record ClientboundSetCarriedItemPacket(int slot) {
}
