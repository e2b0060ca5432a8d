// Stand-in for Minecraft's LayeredDraw: the HUD's layers, drawn in order.
package net.minecraft.client.gui;

import net.minecraft.client.DeltaTracker;

public final class LayeredDraw {
    /**
     * Cannot be built here; the game's class holds its layers and draws them.
     */
    private LayeredDraw() {}

    public interface Layer {
        void render(GuiGraphics graphics, DeltaTracker deltaTracker);
    }
}
