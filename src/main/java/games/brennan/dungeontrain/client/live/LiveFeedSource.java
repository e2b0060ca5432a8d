package games.brennan.dungeontrain.client.live;

import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.VertexConsumer;

import games.brennan.dungeontrain.DungeonTrain;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import net.mehvahdjukaar.vista.client.web.ffmpeg.FFmpeg;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector2i;

/**
 * One incoming live stream per slot: whether the relay has it live, and a decode session while something shows it.
 */
public enum LiveFeedSource {
    MAIN(1),
    SECOND(2);

    /** Decoded size of a feed. */
    static final int WIDTH = 640;
    static final int HEIGHT = 360;
    /** Ticks between polls of the relay's live list. */
    static final int POLL_TICKS = 20;
    /** Ticks a session is kept after the picture was last wanted. */
    static final int KEEP_TICKS = 40;

    private static final HttpClient HTTP = HttpClient.newHttpClient();

    private final int slot;
    private final ResourceLocation textureId;
    private volatile boolean live;
    private int ticks;
    /**
     * Starts so far below any tick count that the picture reads as unwanted until first asked for.
     * Halving keeps ticks - wantedTick from overflowing, which would read as just wanted.
     */
    private int wantedTick = Integer.MIN_VALUE / 2;
    @Nullable private LiveHlsSession session;
    @Nullable private LiveFeedTexture texture;

    LiveFeedSource(int slot) {
        this.slot = slot;
        this.textureId = ResourceLocation.fromNamespaceAndPath("dungeontrain", "live/feed_" + slot);
    }

    public int slot() { return slot; }

    ResourceLocation textureId() { return textureId; }

    /** Whether the relay has this stream live. */
    public boolean live() { return live; }

    /** Polls the relay now and then, and keeps a session only while the picture is wanted. */
    public void tick() {
        // The count is read before it is incremented, so the first tick polls, then every 20th.
        boolean due = ticks++ % POLL_TICKS == 0;
        if (due) poll();
        FFmpeg ffmpeg = FfmpegSupport.get();
        // A session lives only while the relay reports the stream live, ffmpeg is ready, and the
        // picture was wanted within the last KEEP_TICKS (40) ticks.
        if (live && ffmpeg != null && ticks - wantedTick <= KEEP_TICKS) {
            if (session == null) {
                session = LiveHlsSession.remote(DungeonTrain.liveRelayBaseUrl() + "/live/hls/" + slot + "/" + LivePlaylist.FILE_NAME, WIDTH, HEIGHT);
                // A new session is touched at once rather than waiting for the next poll.
                due = true;
            }
            // An ended decoder is started again at the poll's pace.
            if (due) session.touch(ffmpeg);
        } else if (session != null) {
            close();
        }
    }

    private void poll() {
        HttpRequest request = HttpRequest.newBuilder(URI.create(DungeonTrain.liveRelayBaseUrl() + "/live/status")).GET().build();
        // The reply arrives off the tick thread, hence the volatile flag. A non-200 reply reads as
        // not live, and a body that fails to parse leaves the flag unchanged.
        HTTP.sendAsync(request, HttpResponse.BodyHandlers.ofString()).thenAccept(r -> live = r.statusCode() == 200
                && JsonParser.parseString(r.body()).getAsJsonObject().getAsJsonArray("streams").asList().stream()
                        .anyMatch(s -> s.getAsJsonObject().get("stream").getAsInt() == slot));
    }

    @Nullable public LiveHlsSession currentSession() { return session; }

    public int decodingSessions() { return session != null && session.decoding() ? 1 : 0; }

    /** The current picture, uploaded for this frame; null while there is none. */
    @Nullable
    private LiveFeedTexture picture(int tick, float partialTick) {
        // Marks the picture wanted even without a session, so the next tick can create one.
        wantedTick = ticks;
        if (session == null) return null;
        if (texture == null) {
            // Sized from the session's shape now: the requested size until a first frame arrives.
            texture = session.createFullView(textureId);
            texture.register();
        }
        texture.uploadFrameAtTime(tick, partialTick, false);
        return texture.hasPicture() ? texture : null;
    }

    /** A consumer for a TV screen quad that shows this stream's picture. */
    public VertexConsumer screenConsumer(MultiBufferSource buffer, Vector2i screenPixels, int tick, float partialTick,
                                         boolean flicker, int anim, int switchAnim) {
        picture(tick, partialTick);
        // Bound to the texture even when no picture has arrived yet.
        return buffer.getBuffer(RenderType.text(textureId));
    }

    /** Draws the picture into a HUD box; false when there is no picture yet. */
    boolean drawPicture(GuiGraphics g, LiveHeadViewer.Box b) {
        LiveFeedTexture t = picture(ticks, 0f);
        if (t == null) return false;
        g.blit(textureId, b.x(), b.y(), b.w(), b.h(), 0, 0, t.getPixels().getWidth(), t.getPixels().getHeight(),
                t.getPixels().getWidth(), t.getPixels().getHeight());
        return true;
    }

    private void close() {
        if (texture != null) {
            texture.unregister();
            texture.close();
            texture = null;
        }
        if (session != null) session.close();
        session = null;
    }
}
