package games.brennan.dungeontrain.client.snapshot;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

/** Paints a picture behind the death screen. */
public final class DeathBackgroundPainter {

    private DeathBackgroundPainter() {}

    /** Draws the texture over the whole screen, keeping its proportion and cropping what overflows. */
    public static void drawCover(GuiGraphics g, ResourceLocation texture, int texW, int texH, int screenW, int screenH) {
        float scale = Math.max((float) screenW / texW, (float) screenH / texH);
        int w = Math.round(texW * scale), h = Math.round(texH * scale);
        g.blit(texture, (screenW - w) / 2, (screenH - h) / 2, w, h, 0, 0, texW, texH, texW, texH);
    }
}
