// Stand-in for Minecraft's DynamicTexture: a texture whose pixels the code writes (kept as an image).
package net.minecraft.client.renderer.texture;

import java.awt.image.BufferedImage;

public class DynamicTexture extends AbstractTexture {
    private BufferedImage pixels;

    public DynamicTexture(int width, int height) { pixels = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB); }

    public BufferedImage getPixels() { return pixels; }

    public void upload() {}

    @Override public void close() { pixels = null; }
}
