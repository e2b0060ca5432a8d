/*
 * Draws a button as a flat fill in a colour packed once at construction from three 0..1 channels,
 * with a black outline and a centred label; while inactive, the fill is dark grey and the label
 * grey.
 */
package games.brennan.dungeontrain.client.menu;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/** A button filled with a colour given as r, g, b (0..1); greyed while inactive. */
public class ColorTintedButton extends Button {

    private static final int COLOUR_INACTIVE = 0xFF3A3A3A;

    private final int tint;

    public ColorTintedButton(int x, int y, int w, int h, Component label, float r, float g, float b, OnPress onPress) {
        super(x, y, w, h, label, onPress);
        this.tint = 0xFF000000 | channel(r) << 16 | channel(g) << 8 | channel(b);
    }

    private static int channel(float v) {
        // Clamped to 0..1, scaled and rounded: 0.5 gives 128, 1.3 gives 255 and -0.2 gives 0.
        return Math.round(Math.max(0f, Math.min(1f, v)) * 255f);
    }

    @Override
    protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        Font font = Minecraft.getInstance().font;
        g.fill(getX(), getY(), getX() + width, getY() + height, active ? tint : COLOUR_INACTIVE);
        g.renderOutline(getX(), getY(), width, height, 0xFF000000);
        // Centred with the label's width and a text height of 8, so a 20-high button puts the text
        // 6 below its top.
        g.drawString(font, getMessage(), getX() + (width - font.width(getMessage())) / 2, getY() + (height - 8) / 2,
                active ? 0xFFFFFF : 0xA0A0A0);
    }
}
