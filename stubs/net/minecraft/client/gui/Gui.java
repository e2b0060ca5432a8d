// Stand-in for Minecraft's Gui: the HUD, its tick count and its chat.
package net.minecraft.client.gui;

import net.minecraft.client.gui.components.ChatComponent;

public final class Gui {
    private final ChatComponent chat = new ChatComponent(this);
    private int tickCount;

    public ChatComponent getChat() { return chat; }

    public int getGuiTicks() { return tickCount; }

    public void tick() { tickCount++; }
}
