// Stand-in for Minecraft's GuiEventListener: a part of a screen that takes mouse clicks and may take the focus.
package net.minecraft.client.gui.components.events;

public interface GuiEventListener {
    default boolean mouseClicked(double mouseX, double mouseY, int button) { return false; }

    default void setFocused(boolean focused) {}

    default boolean charTyped(char c, int modifiers) { return false; }
}
