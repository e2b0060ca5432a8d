// Stand-in for Minecraft's Window (com.mojang.blaze3d.platform.Window): its size in pixels and GUI scale.
package net.minecraft.client;

public final class Window {
    private final int width, height, guiScale;

    Window(int width, int height, int guiScale) {
        this.width = width;
        this.height = height;
        this.guiScale = guiScale;
    }

    public int getWidth() { return width; }

    public int getHeight() { return height; }

    public double getGuiScale() { return guiScale; }

    public int getGuiScaledWidth() { return width / guiScale; }

    public int getGuiScaledHeight() { return height / guiScale; }
}
