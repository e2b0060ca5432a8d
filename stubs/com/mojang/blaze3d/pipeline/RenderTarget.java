// Stand-in for Minecraft's RenderTarget: a framebuffer kept as an image; the one bound for writing is where GUI drawing lands (no OpenGL here).
package com.mojang.blaze3d.pipeline;

import java.awt.image.BufferedImage;

public abstract class RenderTarget {
    private static int nextId = 1;
    private static RenderTarget bound;
    /** Every target made, by its framebuffer id, for the GL stand-in's framebuffer calls. */
    private static final java.util.Map<Integer, RenderTarget> byId = new java.util.HashMap<>();
    public int width;
    public int height;
    public int frameBufferId = nextId++;
    private BufferedImage image;

    protected RenderTarget(int width, int height) {
        this.width = width;
        this.height = height;
        byId.put(frameBufferId, this);
    }

    public static RenderTarget byId(int frameBufferId) { return byId.get(frameBufferId); }

    /** The colour buffer, as an image. */
    public BufferedImage image() {
        if (image == null) image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        return image;
    }

    /** The target last bound for writing. */
    public static RenderTarget bound() { return bound; }

    public void bindWrite(boolean setViewport) { bound = this; }

    public void destroyBuffers() { image = null; }

    public void setFilterMode(int mode) {}

    private boolean stencil;

    /** Gives the target a stencil buffer from now on. */
    public void enableStencil() { stencil = true; }

    public boolean isStencilEnabled() { return stencil; }

    public int getColorTextureId() { return frameBufferId; }
}
