// Stand-in for Minecraft's GuiGraphics: draws the GUI into an image (fills as rectangles, text with AWT, items as boxes).
package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public final class GuiGraphics {
    private final BufferedImage image;
    private final Graphics2D g;

    public GuiGraphics(BufferedImage image) {
        this.image = image;
        this.g = image.createGraphics();
        g.setFont(Font.AWT);
    }

    public int guiWidth() { return image.getWidth(); }

    public int guiHeight() { return image.getHeight(); }

    public void fill(int x1, int y1, int x2, int y2, int argb) {
        g.setColor(new Color(argb, true));
        g.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    public int drawString(Font font, String text, int x, int y, int color) {
        g.setColor(new Color(color | (color >>> 24 == 0 ? 0xFF000000 : 0), true));
        g.drawString(text, x, y + font.lineHeight - 2);
        return x + font.width(text);
    }

    public int drawString(Font font, Component text, int x, int y, int color) {
        Integer style = text.getStyle().color();
        return drawString(font, text.getString(), x, y, style != null ? style : color);
    }

    /** An item is drawn as a blank 16x16 box. */
    public void renderItem(ItemStack stack, int x, int y) {
        if (stack.isEmpty()) return;
        fill(x, y, x + 16, y + 16, 0xFF8B8B8B);
        fill(x + 1, y + 1, x + 15, y + 15, 0xFFC6C6C6);
    }
}
