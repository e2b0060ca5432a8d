// Stand-in for Minecraft's GuiMessageTag: the marker a chat line may carry beside it (the mod adds none).
package net.minecraft.client;

/**
 * Empty here; the game's tag carries a colour, an icon and a text.
 */
public record GuiMessageTag() {}
