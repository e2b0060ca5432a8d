// Stand-in for Minecraft's GuiGraphics: draws the GUI into an image (fills as rectangles, text with AWT, items as boxes),
// through its pose; the form built from the client draws into the framebuffer bound for writing.
package net.minecraft.client.gui;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.vertex.PoseStack;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import org.joml.Matrix4f;

public final class GuiGraphics {
    private final BufferedImage image;
    private final PoseStack pose = new PoseStack();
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
        g.setTransform(new AffineTransform(m.m00(), m.m01(), m.m10(), m.m11(), m.m30(), m.m31()));
        g.setFont(Font.AWT);
        return g;
    }

    public PoseStack pose() { return pose; }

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

    public int drawString(Font font, Component text, int x, int y, int color, boolean shadow) {
        return drawString(font, text, x, y, color);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color);
    }

    /** An item is drawn as a blank 16x16 box. */
    public void renderItem(ItemStack stack, int x, int y) {
        if (stack.isEmpty()) return;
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
}
