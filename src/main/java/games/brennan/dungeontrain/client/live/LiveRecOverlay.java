package games.brennan.dungeontrain.client.live;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

/** Drawing over the finished frame, at GUI scale: the game's GUI pass is over by then, so it gets its own. */
public final class LiveRecOverlay {

    private LiveRecOverlay() {}

    public static void guiPass(Consumer<GuiGraphics> draw) {
        Minecraft mc = Minecraft.getInstance();
        draw.accept(new GuiGraphics(mc, mc.renderBuffers().bufferSource()));
    }
}
