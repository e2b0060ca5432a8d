package games.brennan.dungeontrain.client.live;

import games.brennan.dungeontrain.client.snapshot.DeathBackgroundPainter;

import java.nio.file.Path;

import net.mehvahdjukaar.vista.client.web.ffmpeg.FFmpeg;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Paints the newest finished death clip as a fullscreen backdrop.
 *
 * <p>The clip plays through a {@link LiveHlsSession} + {@link LiveFeedTexture} pipeline.
 * Session and texture are torn down on {@link #close()} and when logging out.</p>
 */
@EventBusSubscriber(modid = "dungeontrain", value = Dist.CLIENT)
public final class DeathClipBackground {

    /** Size the clip is decoded at. */
    static final int WIDTH = 640;
    static final int HEIGHT = 360;

    private static final ResourceLocation TEXTURE =
        ResourceLocation.fromNamespaceAndPath("dungeontrain", "live/death_clip");

    @Nullable private static LiveHlsSession session;
    @Nullable private static LiveFeedTexture texture;
    @Nullable private static Path playing;

    private DeathClipBackground() {}

    /**
     * Paint the newest clip as a {@code screenW×screenH} cover backdrop.
     *
     * @return {@code true} when a frame was painted; {@code false} draws nothing.
     */
    public static boolean draw(GuiGraphics g, int screenW, int screenH, int tick, float partialTick) {
        Path clip = LiveDeathClip.ready();
        FFmpeg ffmpeg = FfmpegSupport.get();
        // No clip, or no ffmpeg to decode it with: nothing to paint.
        if (clip == null || ffmpeg == null) return false;

        if (session == null || !clip.equals(playing)) {
            // A newer clip replaces the one playing.
            close();
            session = LiveHlsSession.localLoop(clip, WIDTH, HEIGHT);
            playing = clip;
        }
        session.touch(ffmpeg);
        if (session.frameSequence() == 0L) return false;

        // Rebuild the texture when the frame size changes (or there is none yet).
        LiveFrameShape.Size size = session.shape();
        if (texture == null || texture.getPixels() == null
            || texture.getPixels().getWidth() != size.width()
            || texture.getPixels().getHeight() != size.height()) {
            dropTexture();
            texture = session.createFullView(TEXTURE);
            texture.register();
        }
        texture.uploadFrameAtTime(tick, partialTick, false);
        if (!texture.hasPicture()) return false;

        DeathBackgroundPainter.drawCover(g, TEXTURE, size.width(), size.height(), screenW, screenH);
        return true;
    }

    /** Tear down the session and texture. */
    public static void close() {
        dropTexture();
        LiveHlsSession s = session;
        session = null;
        playing = null;
        if (s != null) s.close();
    }

    private static void dropTexture() {
        LiveFeedTexture t = texture;
        texture = null;
        if (t != null) {
            t.unregister();
            t.close();
        }
    }

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        close();
    }
}
