// Stand-in for Minecraft's EditBox: a one-line text field that takes typed characters and backspace while focused.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

/**
 * Unlike Minecraft's EditBox, it keeps no cursor: typing adds at the end and backspace drops the
 * last character. setCanLoseFocus is ignored, and setMaxLength does not cut an existing longer
 * value.
 */
public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private boolean bordered = true;
    private boolean focused;
    private int textColor = 0xE0E0E0;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public String getValue() { return value; }

    public void setValue(String value) { this.value = value.length() > maxLength ? value.substring(0, maxLength) : value; }

    public void setMaxLength(int maxLength) { this.maxLength = maxLength; }

    public void setBordered(boolean bordered) { this.bordered = bordered; }

    public void setCanLoseFocus(boolean canLoseFocus) {}

    @Override public void setFocused(boolean focused) { this.focused = focused; }

    public boolean isFocused() { return focused; }

    public void setWidth(int width) { this.width = width; }

    public void setTextColor(int color) { this.textColor = color; }

    /** Backspace takes the last character; other keys type through {@link #charTyped}. */
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!focused || keyCode != GLFW.GLFW_KEY_BACKSPACE || value.isEmpty()) return false;
        value = value.substring(0, value.length() - 1);
        return true;
    }

    public boolean charTyped(char c, int modifiers) {
        if (!focused || c < ' ') return false;
        setValue(value + c);
        return true;
    }

    @Override
    protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        if (bordered) g.fill(getX() - 1, getY() - 1, getX() + width + 1, getY() + height + 1, 0xFFA0A0A0);
        g.drawString(font, value, getX() + (bordered ? 4 : 0), getY() + (height - 8) / 2, textColor);
    }
}
