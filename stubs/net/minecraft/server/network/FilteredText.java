// Stand-in for Minecraft's FilteredText: a text the player wrote, as written.
package net.minecraft.server.network;

public record FilteredText(String raw) {}
