// Stand-in for Minecraft's DisplayInfo: how a shown advancement appears (title, description, told in chat or not).
package net.minecraft.advancements;

import net.minecraft.network.chat.Component;

/**
 * The game's version also holds an icon, a frame type, a background, a toast flag and a hidden
 * flag.
 */
public record DisplayInfo(Component title, Component description, boolean shouldAnnounceChat) {
}
