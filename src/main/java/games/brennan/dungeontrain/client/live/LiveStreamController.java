package games.brennan.dungeontrain.client.live;

import com.mojang.logging.LogUtils;

import games.brennan.dungeontrain.config.ClientDisplayConfig;
import games.brennan.dungeontrain.config.LiveFeedClientConfig;
import games.brennan.dungeontrain.net.relay.LiveFeedClient;
import games.brennan.dungeontrain.registry.ModItems;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.OptionalInt;
import java.util.function.LongSupplier;

import com.mojang.blaze3d.pipeline.RenderTarget;
import net.mehvahdjukaar.vista.client.web.ffmpeg.FFmpeg;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.entity.EquipmentSlot;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

/**
 * The client's own stream: started at the relay while the player wears the Live Eye with streaming switched on
 * (outside Kid Mode), ended when it comes off; the relay's token names the stream in every streamer call. While
 * live with ffmpeg usable, each rendered frame is grabbed at the stream's frame shape, at the point in the frame
 * the stream settings choose ({@link StreamCapture#point}), and handed to the encoder, whose segments go to the
 * relay's stream; the quality governor picks the bitrate from their uploads, and a death keeps the last segments as
 * the death clip.
 */
@EventBusSubscriber(modid = "dungeontrain", value = Dist.CLIENT)
public final class LiveStreamController {

    private static final Logger LOGGER = LogUtils.getLogger();
    private static final LiveStreamController INSTANCE = new LiveStreamController();

    private @Nullable String token;
    /** The stream's number at the relay (1 or 2) while live. */
    private int stream;
    private boolean starting;
    /** Ticks until a refused start is asked again. */
    private int retryIn;
    /** The relay refused the last start; logged once. */
    private boolean refused;
    @Nullable private LiveEncoder encoder;
    @Nullable private LiveFrameGrabber grabber;
    @Nullable private LiveQualityGovernor governor;
    private boolean clipKept;
    /** The time the governor goes by. */
    static LongSupplier clock = System::currentTimeMillis;

    private LiveStreamController() {}

    public static LiveStreamController get() {
        return INSTANCE;
    }

    /** This client is live. */
    public boolean streaming() {
        return token != null;
    }

    /** Watching a stream through the Live Eye: wearing it (outside Kid Mode) without streaming from it. */
    public boolean watchingWithEye() {
        Minecraft mc = Minecraft.getInstance();
        return !streaming() && mc.player != null && !ClientDisplayConfig.isKidMode()
                && mc.player.getItemBySlot(EquipmentSlot.HEAD).getItem() == ModItems.LIVE_HEADPIECE.get();
    }

    /** The camera is held after death: this client streams and its player is dead. */
    public boolean postMortem() {
        Minecraft mc = Minecraft.getInstance();
        return streaming() && mc.player != null && mc.player.isDeadOrDying();
    }

    /** The relay token of this client's stream, or null when not live. */
    public @Nullable String streamToken() {
        return token;
    }

    /** The number of this client's stream, 0 when not live. */
    public int stream() {
        return token == null ? 0 : stream;
    }

    /** Whether chat shows in the stream. */
    public static boolean streamChatShown() {
        return StreamCapture.chatShown(LiveFeedClientConfig.STREAM_CHAT.get(), LiveFeedClientConfig.liveChat(),
                ClientDisplayConfig.isKidMode());
    }

    @Nullable public LiveEncoder encoder() { return encoder; }

    @Nullable public LiveFrameGrabber grabber() { return grabber; }

    /**
     * Follows the Live Eye on the player's head, and starts the encoder when streaming is switched on and ffmpeg
     * is usable (stops it otherwise).
     */
    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // The encoder runs only while streaming is enabled, a level is loaded and the relay has
        // issued a token; a null argument stops it.
        INSTANCE.update(LiveFeedClientConfig.streamingEnabled() && mc.level != null && INSTANCE.streaming()
                ? FfmpegSupport.get() : null);
        if (mc.player == null) return;
        INSTANCE.publish();
        boolean wearing = LiveFeedClientConfig.streamingEnabled() && !ClientDisplayConfig.isKidMode()
                && mc.player.getItemBySlot(EquipmentSlot.HEAD).getItem() == ModItems.LIVE_HEADPIECE.get();
        INSTANCE.follow(mc, wearing);
    }

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        // Logging out counts as taking the Live Eye off, which ends the stream.
        INSTANCE.follow(Minecraft.getInstance(), false);
    }

    private void follow(Minecraft mc, boolean wearing) {
        // retryIn counts down every tick, so a refused start is asked again after POLL_TICKS (20)
        // ticks. starting keeps a second request from going out while one is in flight.
        if (wearing && token == null && !starting && --retryIn <= 0) {
            starting = true;
            LiveFeedClient.streamStart(LiveChatBridge.base(false), mc.getUser().getProfileId(), mc.getUser().getName())
                    .thenAcceptAsync(r -> {
                        starting = false;
                        if (!r.ok()) {
                            if (!refused) LOGGER.warn("[DungeonTrain] live stream did not start (status {})", r.status());
                            refused = true;
                            // Asked again at the pace the relay is polled.
                            retryIn = LiveFeedSource.POLL_TICKS;
                            return;
                        }
                        refused = false;
                        token = r.str("token");
                        stream = Integer.parseInt(r.str("stream"));
                        LOGGER.info("[DungeonTrain] live on stream {}", stream);
                    }, mc);
        } else if (!wearing && token != null) {
            // The stop is sent without waiting for a reply, and the token is dropped at once.
            LiveFeedClient.streamStop(LiveChatBridge.base(false), token);
            token = null;
        }
    }

    private void update(@Nullable FFmpeg ffmpeg) {
        if (ffmpeg != null && encoder == null) {
            // The encoder's frame shape is fixed here. A later change of shape stops it in grab,
            // and the next tick starts one at the new size.
            int[] size = StreamPreview.frameSize(Minecraft.getInstance().getMainRenderTarget());
            int kbps = LiveQualityGovernor.startKbps(CEILING_KBPS, 0, 0);
            try {
                encoder = LiveEncoder.start(ffmpeg, size[0], size[1], LiveFeedClientConfig.captureFps(), kbps,
                        FMLPaths.GAMEDIR.get().resolve("dungeontrain").resolve("stream"));
                // The governor is created with the encoder that started, so it is present whenever
                // publish runs.
                governor = new LiveQualityGovernor(CEILING_KBPS, kbps, 0, clock.getAsLong());
                StreamNameTag.prepare();
            } catch (IOException e) {
                LOGGER.warn("[DungeonTrain] Could not start the stream encoder: {}", e.toString());
            }
        } else if (ffmpeg == null && encoder != null) {
            stop();
        }
    }

    /**
     * Uploads the encoder's finished segments, restarts it at the bitrate the governor picks from their health, and
     * keeps the death clip once the player dies on stream.
     */
    private void publish() {
        if (encoder == null || token == null) return;
        encoder.upload(LiveChatBridge.base(false), token, stream);
        LiveUploadHealth.Snapshot health = encoder.health();
        OptionalInt kbps = health == null ? OptionalInt.empty() : governor.decide(health, clock.getAsLong());
        if (kbps.isPresent()) {
            LOGGER.info("[DungeonTrain] stream bitrate now {} kbps (uploads at {}% of the segments' time)", kbps.getAsInt(),
                    Math.round(health.utilisation() * 100));
            try {
                encoder.restart(kbps.getAsInt());
            } catch (IOException e) {
                LOGGER.warn("[DungeonTrain] The stream encoder stopped: {}", e.toString());
                stop();
                return;
            }
        }
        // clipKept follows the death state, so one clip is kept per death, and again after a
        // respawn and a later death.
        boolean dead = postMortem();
        if (dead && !clipKept) LiveDeathClip.keep(FfmpegSupport.get(), encoder.dir());
        clipKept = dead;
    }

    /** The operator's bitrate ceiling. */
    static final int CEILING_KBPS = 3_000;

    /** Where in this frame the stream is grabbed, read fresh from the stream settings and the frame. */
    private static StreamCapture.Point point() {
        Minecraft mc = Minecraft.getInstance();
        boolean gui = LiveFeedClientConfig.streamGui();
        // An open screen is part of the GUI the stream shows.
        return StreamCapture.point(gui, streamChatShown(), mc.screen != null, gui, mc.options.hideGui);
    }

    /**
     * HIGHEST priority, and still called when cancelled, so the grab runs before other listeners
     * draw.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST, receiveCanceled = true)
    public static void onGuiStart(RenderGuiEvent.Pre event) {
        // Each hook grabs only at its own capture point, so a frame is grabbed at most once.
        INSTANCE.grab(point() == StreamCapture.Point.BEFORE_GUI, event.getGuiGraphics());
    }

    /** Grabs just before the chat layer, or leaves chat out of a frame grabbed at its end. */
    @SubscribeEvent(priority = EventPriority.HIGHEST, receiveCanceled = true)
    public static void onGuiLayer(RenderGuiLayerEvent.Pre event) {
        if (!VanillaGuiLayers.CHAT.equals(event.getName())) return;
        StreamCapture.Point point = point();
        // Cancelling also hides chat from the player's own screen for as long as an encoder
        // exists.
        if (point == StreamCapture.Point.FRAME_END_HIDE_CHAT && INSTANCE.encoder != null) event.setCanceled(true);
        INSTANCE.grab(point == StreamCapture.Point.BEFORE_CHAT, event.getGuiGraphics());
    }

    /**
     * LOWEST priority so the grab includes everything other listeners drew.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void onGuiEnd(RenderGuiEvent.Post event) {
        INSTANCE.grab(point() == StreamCapture.Point.AFTER_GUI, event.getGuiGraphics());
    }

    /** Grabs the finished frame when the stream is captured at its end, and hands the newest read-back frame to the encoder. */
    @SubscribeEvent
    public static void onFrameEnd(RenderFrameEvent.Post event) {
        StreamCapture.Point point = point();
        INSTANCE.grab(point == StreamCapture.Point.FRAME_END || point == StreamCapture.Point.FRAME_END_HIDE_CHAT, null);
        INSTANCE.pump();
    }

    private void grab(boolean due, @Nullable GuiGraphics graphics) {
        if (!due || encoder == null || !encoder.running()) return;
        // Draw any pending GUI geometry before copying the framebuffer.
        if (graphics != null) graphics.flush();
        RenderTarget main = Minecraft.getInstance().getMainRenderTarget();
        int[] size = StreamPreview.frameSize(main);
        if (grabber == null) {
            grabber = new LiveFrameGrabber(size[0], size[1]);
        } else if (grabber.width() != size[0] || grabber.height() != size[1]) {
            // A new frame shape needs a new encoder too.
            stop();
            return;
        }
        grabber.grab(main);
    }

    private void pump() {
        if (encoder == null || !encoder.running() || grabber == null) return;
        LiveFrameGrabber source = grabber;
        ByteBuffer frame = source.latest();
        if (frame == null) return;
        try {
            encoder.write(frame);
        } catch (IOException e) {
            LOGGER.warn("[DungeonTrain] The stream encoder stopped: {}", e.toString());
            stop();
        } finally {
            // Back to the grabber it came from: a failed write has stopped the stream and closed it.
            source.recycle(frame);
        }
    }

    /**
     * The grabber is closed before the encoder. The governor stays, and is replaced when the next
     * encoder starts.
     */
    private void stop() {
        if (grabber != null) grabber.close();
        grabber = null;
        if (encoder != null) encoder.close();
        encoder = null;
    }
}
