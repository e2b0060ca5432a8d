// Stand-in for Minecraft's GuiMessage: one line in the chat, with the GUI tick it was added at.
package net.minecraft.client;

import net.minecraft.network.chat.Component;

public record GuiMessage(int addedTime, Component content) {}
