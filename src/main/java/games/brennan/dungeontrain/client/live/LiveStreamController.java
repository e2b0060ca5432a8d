package games.brennan.dungeontrain.client.live;

import com.mojang.logging.LogUtils;

import games.brennan.dungeontrain.DungeonTrain;
import games.brennan.dungeontrain.config.ClientDisplayConfig;
import games.brennan.dungeontrain.config.LiveFeedClientConfig;

import java.io.IOException;
import java.nio.ByteBuffer;

import net.mehvahdjukaar.vista.client.web.ffmpeg.FFmpeg;
import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderFrameEvent;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

/**
 * The player's outgoing stream: while streaming is switched on and ffmpeg is usable, each rendered frame is
 * grabbed at the stream's frame shape and handed to the encoder, which sends it to the relay as stream 1.
 */
@EventBusSubscriber(modid = "dungeontrain", value = Dist.CLIENT)
public final class LiveStreamController {

    private static final Logger LOGGER = LogUtils.getLogger();
    private static final LiveStreamController INSTANCE = new LiveStreamController();

    @Nullable private LiveEncoder encoder;
    @Nullable private LiveFrameGrabber grabber;

    private LiveStreamController() {}

    public static LiveStreamController get() { return INSTANCE; }

    /** Whether this client is streaming. */
    public boolean streaming() { return encoder != null && encoder.running(); }

    /** Whether chat shows in the stream. */
    public static boolean streamChatShown() {
        return StreamCapture.chatShown(LiveFeedClientConfig.STREAM_CHAT.get(), LiveFeedClientConfig.liveChat(),
                ClientDisplayConfig.isKidMode());
    }

    @Nullable public LiveEncoder encoder() { return encoder; }

    @Nullable public LiveFrameGrabber grabber() { return grabber; }

    /** Starts the encoder when streaming is switched on and ffmpeg is usable; stops it otherwise. */
    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        INSTANCE.update(LiveFeedClientConfig.streamingEnabled() && Minecraft.getInstance().level != null
                ? FfmpegSupport.get() : null);
    }

    private void update(@Nullable FFmpeg ffmpeg) {
        if (ffmpeg != null && encoder == null) {
            int[] size = StreamPreview.frameSize(Minecraft.getInstance().getMainRenderTarget());
            try {
                encoder = LiveEncoder.start(ffmpeg, size[0], size[1], LiveFeedClientConfig.captureFps(),
                        LiveQualityGovernor.startKbps(CEILING_KBPS, 0, 0), DungeonTrain.liveRelayBaseUrl() + "/live/ingest/1");
                StreamNameTag.prepare();
            } catch (IOException e) {
                LOGGER.warn("[DungeonTrain] Could not start the stream encoder: {}", e.toString());
            }
        } else if (ffmpeg == null && encoder != null) {
            stop();
        }
    }

    /** The operator's bitrate ceiling. */
    static final int CEILING_KBPS = 3_000;

    /** Grabs the finished frame and hands the newest read-back frame to the encoder. */
    @SubscribeEvent
    public static void onFrameEnd(RenderFrameEvent.Post event) {
        INSTANCE.pump();
    }

    private void pump() {
        if (!streaming()) return;
        int[] size = StreamPreview.frameSize(Minecraft.getInstance().getMainRenderTarget());
        if (grabber == null) {
            grabber = new LiveFrameGrabber(size[0], size[1]);
        } else if (grabber.width() != size[0] || grabber.height() != size[1]) {
            // A new frame shape needs a new encoder too.
            stop();
            return;
        }
        grabber.grab(Minecraft.getInstance().getMainRenderTarget());
        ByteBuffer frame = grabber.latest();
        if (frame == null) return;
        try {
            encoder.write(frame);
        } catch (IOException e) {
            LOGGER.warn("[DungeonTrain] The stream encoder stopped: {}", e.toString());
            stop();
        } finally {
            grabber.recycle(frame);
        }
    }

    private void stop() {
        if (grabber != null) grabber.close();
        grabber = null;
        if (encoder != null) encoder.close();
        encoder = null;
    }
}
