// Stand-in for LWJGL's OpenGL 3.0 core: framebuffer binding and blits between the stand-in render targets' images.
package org.lwjgl.opengl;

import com.mojang.blaze3d.pipeline.RenderTarget;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

public class GL30C extends GL21C {
    public static final int GL_READ_FRAMEBUFFER = 0x8CA8, GL_DRAW_FRAMEBUFFER = 0x8CA9;

    GL30C() {}

    public static void glBindFramebuffer(int target, int framebuffer) {
        if (target == GL_READ_FRAMEBUFFER) readFramebuffer = framebuffer;
        else drawFramebuffer = framebuffer;
    }

    /** Copies (and scales) a rectangle of the read framebuffer into one of the draw framebuffer; GL's rows count from the bottom. */
    public static void glBlitFramebuffer(int srcX0, int srcY0, int srcX1, int srcY1, int dstX0, int dstY0, int dstX1, int dstY1, int mask, int filter) {
        BufferedImage from = RenderTarget.byId(readFramebuffer).image();
        BufferedImage to = RenderTarget.byId(drawFramebuffer).image();
        Graphics2D g = to.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, filter == GL_LINEAR
            ? RenderingHints.VALUE_INTERPOLATION_BILINEAR : RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
        g.setComposite(java.awt.AlphaComposite.Src);
        g.drawImage(from, dstX0, to.getHeight() - dstY1, dstX1, to.getHeight() - dstY0,
            srcX0, from.getHeight() - srcY1, srcX1, from.getHeight() - srcY0, null);
        g.dispose();
    }
}
