package games.brennan.dungeontrain.client.live;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.GlStateManager;

import games.brennan.dungeontrain.config.LiveFeedClientConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30C;

/**
 * A local copy of the frame the stream would send, for the settings preview.
 *
 * <p>Frames are captured only while a world is loaded and the preview keeps requesting them;
 * the capture is taken at the GUI point the stream settings select, cropped the same way the
 * stream crops, with the name tag drawn on top.
 */
@EventBusSubscriber(modid = "dungeontrain", value = Dist.CLIENT)
public final class StreamPreview {

    /** How long a request keeps capturing active (see {@link #active}). */
    private static final long ACTIVE_NS = 250_000_000L;

    /** Idle ticks kept before the target is freed. */
    private static final int RELEASE_TICKS = 40;

    private static @Nullable TextureTarget target;
    private static long requestedNs;
    private static boolean capturedThisFrame;
    /** Set once the target holds a captured frame; cleared with the target. */
    private static boolean hasFrame;
    private static int idleTicks;

    private StreamPreview() {}

    /** Asks for frames; called every frame while the preview is drawn, so capturing stops on
     * its own once the preview is gone. */
    public static void request() {
        requestedNs = System.nanoTime();
    }

    /** The captured frame, or {@code null} while there is none. */
    public static @Nullable TextureTarget frame() {
        return hasFrame ? target : null;
    }

    /** Whether a world is loaded and a frame was requested recently. */
    private static boolean active() {
        return Minecraft.getInstance().level != null && System.nanoTime() - requestedNs < ACTIVE_NS;
    }

    // Read fresh every time and never cached.
    private static StreamCapture.Point point() {
        return StreamCapture.previewPoint(
                LiveFeedClientConfig.streamGui(),
                LiveStreamController.streamChatShown());
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST, receiveCanceled = true)
    public static void onGuiStart(RenderGuiEvent.Pre event) {
        capturedThisFrame = false;
        if (active() && point() == StreamCapture.Point.BEFORE_GUI) capture(event.getGuiGraphics());
    }

    // Captures just before the chat layer is drawn.
    @SubscribeEvent(priority = EventPriority.HIGHEST, receiveCanceled = true)
    public static void onGuiLayer(RenderGuiLayerEvent.Pre event) {
        if (!VanillaGuiLayers.CHAT.equals(event.getName())) return;
        if (active() && point() == StreamCapture.Point.BEFORE_CHAT) capture(event.getGuiGraphics());
    }

    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void onGuiEnd(RenderGuiEvent.Post event) {
        if (active() && point() == StreamCapture.Point.AFTER_GUI) capture(event.getGuiGraphics());
    }

    /** Frees the target once frames have not been requested for {@link #RELEASE_TICKS} ticks. */
    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        if (active()) {
            idleTicks = 0;
        } else if (target != null && ++idleTicks > RELEASE_TICKS) {
            release();
        }
    }

    private static void capture(GuiGraphics graphics) {
        // At most one capture per frame.
        if (capturedThisFrame) return;
        capturedThisFrame = true;

        // Draw any pending GUI geometry before copying the framebuffer.
        graphics.flush();

        RenderTarget main = Minecraft.getInstance().getMainRenderTarget();
        int[] size = frameSize(main);
        int w = size[0], h = size[1];
        if (target == null || target.width != w || target.height != h) {
            release();
            target = new TextureTarget(w, h, false, Minecraft.ON_OSX);
            target.setFilterMode(GL11.GL_NEAREST);
        }

        // Copies the cropped part of the main target, the same crop the stream uses.
        int[] crop = LiveAspect.cropRect(main.width, main.height, w, h);
        GlStateManager._glBindFramebuffer(GL30C.GL_READ_FRAMEBUFFER, main.frameBufferId);
        GlStateManager._glBindFramebuffer(GL30C.GL_DRAW_FRAMEBUFFER, target.frameBufferId);
        GL30C.glBlitFramebuffer(
                crop[0], crop[1], crop[2], crop[3],
                0, 0, w, h,
                GL11.GL_COLOR_BUFFER_BIT, GL11.GL_LINEAR);

        StreamNameTag.drawInto(target);

        hasFrame = true;
    }

    /**
     * The size of the frame the stream puts out, derived from the capture width and its
     * height (see {@link LiveFeedClientConfig#heightFor}).
     */
    static int[] frameSize(RenderTarget main) {
        int boxW = LiveFeedClientConfig.captureWidth();
        return LiveAspect.frameSize(boxW, LiveFeedClientConfig.heightFor(boxW),
                main.width, main.height);
    }

    private static void release() {
        if (target != null) target.destroyBuffers();
        target = null;
        hasFrame = false;
    }
}
