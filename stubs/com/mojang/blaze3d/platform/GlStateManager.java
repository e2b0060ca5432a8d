// Stand-in for Minecraft's GlStateManager: takes the framebuffer and pixel-store calls (no OpenGL here).
package com.mojang.blaze3d.platform;

public final class GlStateManager {
    private GlStateManager() {}

    public static void _glBindFramebuffer(int target, int framebuffer) {}

    public static void _pixelStore(int name, int value) {}
}
