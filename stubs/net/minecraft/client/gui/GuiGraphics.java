// Stand-in for Minecraft's GuiGraphics: draws the GUI into an image (fills as rectangles, text with AWT, items as boxes),
// through its pose; the form built from the client draws into the framebuffer bound for writing.
// Items drawn land in items(), so a test can read which icons a screen drew.
package net.minecraft.client.gui;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.vertex.PoseStack;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import org.joml.Matrix4f;

public final class GuiGraphics {
    private final BufferedImage image;
    private final PoseStack pose = new PoseStack();
    private final Deque<java.awt.geom.Area> scissors = new ArrayDeque<>();
    private java.awt.geom.Area clip;
    private final List<ItemStack> items = new ArrayList<>();
    private final int guiWidth;
    private final int guiHeight;

    public GuiGraphics(BufferedImage image) { this(image, 1); }

    /** Draws GUI units onto {@code image} at {@code guiScale} pixels each. */
    public GuiGraphics(BufferedImage image, int guiScale) {
        this.image = image;
        this.guiWidth = image.getWidth() / guiScale;
        this.guiHeight = image.getHeight() / guiScale;
        pose.scale(guiScale, guiScale, 1f);
    }

    /**
     * buffers is not used and the pose gets no GUI scale, so one GUI unit is one framebuffer
     * pixel, where Minecraft scales the GUI by the window's scale.
     */
    public GuiGraphics(Minecraft mc, MultiBufferSource.BufferSource buffers) {
        this.image = null;
        this.guiWidth = mc.getWindow().getGuiScaledWidth();
        this.guiHeight = mc.getWindow().getGuiScaledHeight();
    }

    private Graphics2D g() {
        BufferedImage target = image != null ? image
            : (RenderTarget.bound() != null ? RenderTarget.bound() : Minecraft.getInstance().getMainRenderTarget()).image();
        Graphics2D g = target.createGraphics();
        Matrix4f m = pose.last().pose();
        // Only the x-y part of the pose reaches AWT: z is dropped, so depth does not order layers
        // and a later draw always covers an earlier one.
        g.setTransform(new AffineTransform(m.m00(), m.m01(), m.m10(), m.m11(), m.m30(), m.m31()));
        g.setFont(Font.AWT);
        if (clip != null) g.clip(clip);
        return g;
    }

    public PoseStack pose() { return pose; }

    /**
     * Empty, as every draw is painted at once.
     */
    public void flush() {}

    public int guiWidth() { return guiWidth; }

    public int guiHeight() { return guiHeight; }

    public void fill(int x1, int y1, int x2, int y2, int argb) {
        Graphics2D g = g();
        g.setColor(new Color(argb, true));
        g.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
        g.dispose();
    }

    public void renderOutline(int x, int y, int width, int height, int argb) {
        fill(x, y, x + width, y + 1, argb);
        fill(x, y + height - 1, x + width, y + height, argb);
        fill(x, y + 1, x + 1, y + height - 1, argb);
        fill(x + width - 1, y + 1, x + width, y + height - 1, argb);
    }

    public int drawString(Font font, String text, int x, int y, int color) {
        Graphics2D g = g();
        g.setColor(new Color(color | (color >>> 24 == 0 ? 0xFF000000 : 0), true));
        g.drawString(text, x, y + font.lineHeight - 2);
        g.dispose();
        return x + font.width(text);
    }

    public int drawString(Font font, Component text, int x, int y, int color) {
        Integer style = text.getStyle().color();
        return drawString(font, text.getString(), x, y, style != null ? style : color);
    }

    /**
     * shadow is not used: no drop shadow is drawn, though Minecraft draws one when it is true.
     */
    public int drawString(Font font, Component text, int x, int y, int color, boolean shadow) {
        return drawString(font, text, x, y, color);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color);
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

    public void enableScissor(int x1, int y1, int x2, int y2) {
        scissors.push(clip == null ? new java.awt.geom.Area(new java.awt.Rectangle(0, 0, guiWidth, guiHeight)) : clip);
        clip = new java.awt.geom.Area(new java.awt.Rectangle(x1, y1, x2 - x1, y2 - y1));
        clip.intersect(scissors.peek());
    }

    public void disableScissor() {
        // With no scissor pushed this just clears the clip, where Minecraft throws on scissor
        // stack underflow.
        clip = scissors.isEmpty() ? null : scissors.pop();
    }

    /** The items drawn so far, in order. */
    public List<ItemStack> items() { return items; }

    /** The stack's count, bottom right, when more than one. */
    public void renderItemDecorations(Font font, ItemStack stack, int x, int y) {
        // Only the count is drawn; Minecraft also draws the durability bar and cooldown overlay.
        if (stack.getCount() > 1) drawString(font, String.valueOf(stack.getCount()), x + 17 - font.width(String.valueOf(stack.getCount())), y + 9, 0xFFFFFF);
    }

    /** An item is drawn as a blank 16x16 box. */
    public void renderItem(ItemStack stack, int x, int y) {
        if (stack.isEmpty()) return;
        items.add(stack);
        fill(x, y, x + 16, y + 16, 0xFF8B8B8B);
        fill(x + 1, y + 1, x + 15, y + 15, 0xFFC6C6C6);
    }

    /** Draws a region of a texture whose pixels are known (a dynamic texture), else a blank box of its size. */
    public void blit(net.minecraft.resources.ResourceLocation texture, int x, int y, int width, int height,
                     float u, float v, int uWidth, int vHeight, int textureWidth, int textureHeight) {
        if (!(Minecraft.getInstance().getTextureManager().getTexture(texture)
                instanceof net.minecraft.client.renderer.texture.DynamicTexture t) || t.getPixels() == null) {
            fill(x, y, x + width, y + height, 0xFF2A2A2A);
            return;
        }
        Graphics2D g = g();
        g.drawImage(t.getPixels(), x, y, x + width, y + height, (int) u, (int) v, (int) u + uWidth, (int) v + vHeight, null);
        g.dispose();
    }

    /** A GUI-atlas sprite is drawn as a blank box of its size. */
    public void blitSprite(net.minecraft.resources.ResourceLocation sprite, int x, int y, int width, int height) {
        fill(x, y, x + width, y + height, 0xFF5A5A5A);
    }
}
