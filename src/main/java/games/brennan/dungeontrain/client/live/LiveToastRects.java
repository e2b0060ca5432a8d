package games.brennan.dungeontrain.client.live;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.GlStateManager;

import net.minecraft.client.Minecraft;

import org.lwjgl.opengl.GL30C;

/**
 * The toasts (advancements, recipes) sit at the window's top right, which the stream's crop may cut off; they are
 * copied into the frame's top right corner.
 */
final class LiveToastRects {

    /** The host's toast at the top right, in GUI units. */
    static final int WIDTH = 160;
    static final int HEIGHT = 32;

    private LiveToastRects() {}

    /** Copies the toast corner of {@code main} over {@code target}'s top right, at the scale the crop is shown at. */
    static void copyOver(RenderTarget main, RenderTarget target, int[] crop) {
        int scale = (int) Minecraft.getInstance().getWindow().getGuiScale();
        float shown = (float) target.width / (crop[2] - crop[0]);
        int w = WIDTH * scale, h = HEIGHT * scale;
        GlStateManager._glBindFramebuffer(GL30C.GL_READ_FRAMEBUFFER, main.frameBufferId);
        GlStateManager._glBindFramebuffer(GL30C.GL_DRAW_FRAMEBUFFER, target.frameBufferId);
        // GL counts rows from the bottom: the top right is at the far ends.
        GL30C.glBlitFramebuffer(main.width - w, main.height - h, main.width, main.height,
                target.width - Math.round(w * shown), target.height - Math.round(h * shown), target.width, target.height,
                GL30C.GL_COLOR_BUFFER_BIT, GL30C.GL_LINEAR);
    }
}
