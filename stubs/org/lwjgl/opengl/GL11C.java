// Stand-in for LWJGL's OpenGL 1.1 core: the framebuffer, pixel-pack buffer and fence calls the mod makes, done at once on the stand-in render targets' images (no OpenGL here).
package org.lwjgl.opengl;

import com.mojang.blaze3d.pipeline.RenderTarget;
import java.awt.image.BufferedImage;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

public class GL11C {
    public static final int GL_COLOR_BUFFER_BIT = 0x4000, GL_NEAREST = 0x2600, GL_LINEAR = 0x2601;
    public static final int GL_PACK_ALIGNMENT = 0x0D05, GL_RGBA = 0x1908, GL_UNSIGNED_BYTE = 0x1401;

    /** The bound read and draw framebuffers, the bound pixel-pack buffer, and each buffer's storage. */
    static int readFramebuffer, drawFramebuffer, packBuffer, nextBuffer = 1;
    static final Map<Integer, ByteBuffer> buffers = new HashMap<>();

    GL11C() {}

    /**
     * Reads the bound read framebuffer's pixels, rows from the bottom as GL counts them, into the bound pixel-pack
     * buffer at {@code offset}, one RGBA byte quad a pixel.
     */
    public static void glReadPixels(int x, int y, int width, int height, int format, int type, long offset) {
        BufferedImage image = RenderTarget.byId(readFramebuffer).image();
        ByteBuffer out = buffers.get(packBuffer).duplicate();
        out.position((int) offset);
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                int argb = image.getRGB(x + col, image.getHeight() - 1 - (y + row));
                out.put((byte) (argb >> 16)).put((byte) (argb >> 8)).put((byte) argb).put((byte) (argb >>> 24));
            }
        }
    }
}
