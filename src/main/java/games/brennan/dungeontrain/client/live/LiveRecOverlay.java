package games.brennan.dungeontrain.client.live;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

/** Drawing passes over the finished frame, in GUI units, onto the main framebuffer. */
public final class LiveRecOverlay {

    private LiveRecOverlay() {}

    /** Runs {@code pass} with graphics scaled to the GUI, drawing into the main target. */
    public static void guiPass(Consumer<GuiGraphics> pass) {
        Minecraft mc = Minecraft.getInstance();
        mc.getMainRenderTarget().bindWrite(true);
        GuiGraphics g = new GuiGraphics(mc, mc.renderBuffers().bufferSource());
        float scale = (float) mc.getWindow().getGuiScale();
        g.pose().pushPose();
        g.pose().scale(scale, scale, 1f);
        pass.accept(g);
        g.pose().popPose();
        g.flush();
    }
}
