/*
 * Draws and measures HUD text at three quarters of the font's size: drawScaled shrinks the pose
 * about the text's top-left corner, and the two measuring methods give the matching scaled height
 * and width for layout.
 */
package games.brennan.dungeontrain.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

/** Small HUD text: the font drawn at {@link #SCALE}. */
public final class HudText {

    /** HUD text size against the normal font. */
    static final float SCALE = 0.75F;

    private HudText() {}

    public static int scaledLineHeight(Font font) {
        // Rounds up, so a 9-pixel line (6.75 scaled) takes 7 pixels.
        return (int) Math.ceil(font.lineHeight * SCALE);
    }

    public static int scaledWidth(Font font, String text) {
        return (int) Math.ceil(font.width(text) * SCALE);
    }

    public static void drawScaled(GuiGraphics g, Font font, String text, int x, int y, int argb, boolean shadow) {
        PoseStack pose = g.pose();
        pose.pushPose();
        // Translating before scaling keeps x and y in unscaled screen pixels.
        pose.translate(x, y, 0.0F);
        pose.scale(SCALE, SCALE, 1.0F);
        g.drawString(font, text, 0, 0, argb, shadow);
        pose.popPose();
    }
}
