// Stand-in for Minecraft's GlStateManager: binds framebuffers through the GL stand-in and takes the pixel-store calls.
package com.mojang.blaze3d.platform;

public final class GlStateManager {
    private GlStateManager() {}

    public static void _glBindFramebuffer(int target, int framebuffer) { org.lwjgl.opengl.GL30C.glBindFramebuffer(target, framebuffer); }

    public static void _pixelStore(int name, int value) {}
}
