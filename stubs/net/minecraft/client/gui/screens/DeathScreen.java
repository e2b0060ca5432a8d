// Stand-in for Minecraft's DeathScreen: "You Died!", the cause, and the respawn button, shown when the player dies.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/**
 * Only a Respawn button, usable at once; Minecraft adds a title-screen button and enables both
 * after a short delay.
 */
public class DeathScreen extends Screen {
    @Override public boolean isPauseScreen() { return false; }

    private final Component causeOfDeath;

    public DeathScreen(Component causeOfDeath, boolean hardcore) {
        super(Component.literal(hardcore ? "Game Over!" : "You Died!"));
        this.causeOfDeath = causeOfDeath;
    }

    @Override
    protected void init() {
        addRenderableWidget(Button.builder(Component.literal("Respawn"), b -> {
            minecraft.player.respawn();
            minecraft.setScreen(null);
        }).bounds(width / 2 - 100, height / 4 + 72, 200, 20).build());
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        g.drawString(font, title, (width - font.width(title)) / 2, 30, 0xFFFFFF);
        if (causeOfDeath != null) g.drawString(font, causeOfDeath, (width - font.width(causeOfDeath)) / 2, 45, 0xFFFFFF);
    }
}
