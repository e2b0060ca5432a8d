// Stand-in for Minecraft's ConfirmLinkScreen: asks whether to open a web link, and hands the answer to its callback.
package net.minecraft.client.gui.screens;

import it.unimi.dsi.fastutil.booleans.BooleanConsumer;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

/**
 * Shows the link with only Yes and No, each handing its answer to the callback; Minecraft's screen
 * also offers copying the link to the clipboard.
 */
public class ConfirmLinkScreen extends Screen {
    private final BooleanConsumer callback;
    private final String url;

    public ConfirmLinkScreen(BooleanConsumer callback, String url, boolean trusted) {
        super(Component.literal(trusted ? "Open this website?" : "Open this untrusted website?"));
        this.callback = callback;
        this.url = url;
    }

    @Override
    public Component getNarrationMessage() { return Component.literal(title.getString() + " " + url); }

    @Override
    protected void init() {
        addRenderableWidget(Button.builder(CommonComponents.GUI_YES, b -> callback.accept(true)).bounds(width / 2 - 105, height / 2 + 10, 100, 20).build());
        addRenderableWidget(Button.builder(CommonComponents.GUI_NO, b -> callback.accept(false)).bounds(width / 2 + 5, height / 2 + 10, 100, 20).build());
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        g.drawString(font, title, (width - font.width(title)) / 2, height / 2 - 30, 0xFFFFFF);
        g.drawString(font, url, (width - font.width(url)) / 2, height / 2 - 15, 0x5B9BFF);
    }
}
