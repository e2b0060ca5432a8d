// Stand-in for Minecraft's Options: the key bindings the mod reads and whether the GUI is hidden.
package net.minecraft.client;

public final class Options {
    public final KeyMapping keyUse = new KeyMapping();
    public final KeyMapping keySwapOffhand = new KeyMapping();
    public boolean hideGui;
}
