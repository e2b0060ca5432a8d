// Stand-in for Mojang's Window: the game window's GUI size, and the frame being drawn into it.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;

public final class Window {
    private final int guiWidth;
    private final int guiHeight;
    /** The picture of the frame being drawn (set by the launcher while it draws one). */
    public BufferedImage frame;

    public Window(int guiWidth, int guiHeight) {
        this.guiWidth = guiWidth;
        this.guiHeight = guiHeight;
        this.frame = new BufferedImage(guiWidth, guiHeight, BufferedImage.TYPE_INT_ARGB);
    }

    public int getGuiScaledWidth() { return guiWidth; }

    public int getGuiScaledHeight() { return guiHeight; }
}
