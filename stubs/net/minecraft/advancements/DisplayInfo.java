// Stand-in for Minecraft's DisplayInfo: how a shown advancement appears (title and description).
package net.minecraft.advancements;

import net.minecraft.network.chat.Component;

public record DisplayInfo(Component title, Component description) {
}
