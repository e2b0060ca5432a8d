// Stand-in for Minecraft's GuiGraphics: draws the GUI into an image (fills as rectangles, text with AWT, items as boxes),
// through the pose's transform.
// Items drawn land in items(), so a test can read which icons a screen drew.
package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public final class GuiGraphics {
    private final BufferedImage image;
    private final Graphics2D g;
    private final PoseStack pose = new PoseStack();
    private final Deque<java.awt.Shape> scissors = new ArrayDeque<>();
    private final List<ItemStack> items = new ArrayList<>();

    public GuiGraphics(BufferedImage image) {
        this.image = image;
        this.g = image.createGraphics();
        g.setFont(Font.AWT);
    }

    public int guiWidth() { return image.getWidth(); }

    public int guiHeight() { return image.getHeight(); }

    public void fill(int x1, int y1, int x2, int y2, int argb) {
        transform();
        g.setColor(new Color(argb, true));
        g.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    public int drawString(Font font, String text, int x, int y, int color) {
        transform();
        g.setColor(new Color(color | (color >>> 24 == 0 ? 0xFF000000 : 0), true));
        g.drawString(text, x, y + font.lineHeight - 2);
        return x + font.width(text);
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean shadow) {
        return drawString(font, text, x, y, color);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        for (FormattedCharSequence.Run run : text.runs()) {
            Integer style = run.style().color();
            x = drawString(font, run.text(), x, y, style != null ? style : color);
        }
        return x;
    }

    public void renderOutline(int x, int y, int w, int h, int argb) {
        fill(x, y, x + w, y + 1, argb);
        fill(x, y + h - 1, x + w, y + h, argb);
        fill(x, y + 1, x + 1, y + h - 1, argb);
        fill(x + w - 1, y + 1, x + w, y + h - 1, argb);
    }

    public void enableScissor(int x1, int y1, int x2, int y2) {
        transform();
        scissors.push(g.getClip() == null ? new java.awt.Rectangle(0, 0, guiWidth(), guiHeight()) : g.getClip());
        g.clipRect(x1, y1, x2 - x1, y2 - y1);
    }

    public void disableScissor() {
        g.setClip(scissors.isEmpty() ? null : scissors.pop());
    }

    public PoseStack pose() { return pose; }

    /** Draws through the pose's current transform (its 2D part). */
    private void transform() {
        org.joml.Matrix4f m = pose.matrix();
        g.setTransform(new java.awt.geom.AffineTransform(m.m00(), m.m01(), m.m10(), m.m11(), m.m30(), m.m31()));
    }

    /** The items drawn so far, in order. */
    public List<ItemStack> items() { return items; }

    /** The stack's count, bottom right, when more than one. */
    public void renderItemDecorations(Font font, ItemStack stack, int x, int y) {
        if (stack.getCount() > 1) drawString(font, String.valueOf(stack.getCount()), x + 17 - font.width(String.valueOf(stack.getCount())), y + 9, 0xFFFFFF);
    }

    public int drawString(Font font, Component text, int x, int y, int color) {
        Integer style = text.getStyle().color();
        return drawString(font, text.getString(), x, y, style != null ? style : color);
    }

    /** An item is drawn as a blank 16x16 box. */
    public void renderItem(ItemStack stack, int x, int y) {
        if (stack.isEmpty()) return;
        items.add(stack);
        fill(x, y, x + 16, y + 16, 0xFF8B8B8B);
        fill(x + 1, y + 1, x + 15, y + 15, 0xFFC6C6C6);
    }
}
