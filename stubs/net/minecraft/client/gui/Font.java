// Stand-in for Minecraft's Font: measures and draws text with AWT's font, at the game's 9-pixel line height.
package net.minecraft.client.gui;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import net.minecraft.network.chat.Component;

public final class Font {
    static final java.awt.Font AWT = new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 8);
    private static final Graphics2D MEASURE = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();

    public final int lineHeight = 9;

    public int width(String text) { return MEASURE.getFontMetrics(AWT).stringWidth(text); }

    public int width(Component text) { return width(text.getString()); }
}
