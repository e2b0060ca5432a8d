package games.brennan.dungeontrain.client.live;

import games.brennan.dungeontrain.client.live.audio.AudioMirror;
import games.brennan.dungeontrain.config.LiveFeedClientConfig;
import games.brennan.dungeontrain.util.AsyncPerfLog;

import java.time.Duration;
import java.time.Instant;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderFrameEvent;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Owns a wall-clock timer that flushes window stats to a dedicated perf logger.
 * Counting lives in {@link LivePerfWindow}.
 *
 * <p>Logging only happens once a stream or decoder has been active, via the
 * {@link AsyncPerfLog#debug} path.
 */
@EventBusSubscriber(modid = "dungeontrain", value = Dist.CLIENT)
public final class LivePerfStats {

    private static final Logger PERF = LoggerFactory.getLogger("games.brennan.dungeontrain.perf");

    static final long WINDOW_NS = 60_000_000_000L; // flush every 60 s

    private static final LivePerfWindow WINDOW = new LivePerfWindow();
    private static final CpuSampler ENCODER_CPU = new CpuSampler();
    private static final CpuSampler DECODER_CPU = new CpuSampler();

    /** True while our pipeline is live; frame timing is only recorded while set. */
    private static volatile boolean active;
    /** Became active at some point — logs every window, including on/off flicker. */
    private static boolean activeSeen;
    private static long windowStartNs = System.nanoTime();
    private static long lastFrameNs;

    private LivePerfStats() {}

    /** Tracks a process's CPU time; the baseline restarts when the process changes. */
    private static final class CpuSampler {
        private long pid = -1L;
        @Nullable private Duration last;

        /** Samples {@code process} across the actual window elapsed. Null process clears the baseline. */
        @Nullable Double sample(@Nullable Process process, long wallNs) {
            if (process == null) {
                pid = -1L;
                last = null;
                return null;
            }
            ProcessHandle.Info info;
            try {
                info = process.toHandle().info();
            } catch (RuntimeException ignored) {
                return null;
            }
            Duration now = info.totalCpuDuration().orElse(null);
            Double pct;
            if (process.pid() != pid) {
                Instant start = info.startInstant().orElse(null);
                long life = start == null ? 0L : Duration.between(start, Instant.now()).toNanos();
                pct = LivePerfWindow.cpuPercent(Duration.ZERO, now, life);
            } else {
                pct = LivePerfWindow.cpuPercent(last, now, wallNs);
            }
            pid = process.pid();
            last = now;
            return pct;
        }
    }

    // Counter hooks, forwarded to the current window.
    static void grab(long ns) { WINDOW.grab(ns); }
    static void grabSkipped() { WINDOW.grabSkipped(); }
    static void encoderWrote(boolean fresh) { WINDOW.encoderWrote(fresh); }
    static void decoded(long ns) { WINDOW.decoded(ns); }
    static void decoderRun() { WINDOW.decoderRun(); }
    static void stall() { WINDOW.stall(); }
    static void upload(long ns) { WINDOW.upload(ns); }

    /** One audio window rendered. */
    public static void audioRendered(long ns) { WINDOW.audioRendered(ns); }

    /** One audio window mirrored. */
    public static void audioMirrored() { WINDOW.audioMirrored(); }

    /** One audio frame decoded. */
    public static void audioDecoded(long ns) { WINDOW.audioDecoded(ns); }

    /** The audio pipeline stalled. */
    public static void audioStall() { WINDOW.audioStall(); }

    /** One audio mirror window blocked. */
    public static void audioBlocked() { WINDOW.audioBlocked(); }

    /** Records the time between rendered frames while active. */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onFrame(RenderFrameEvent.Pre event) {
        if (!active) {
            lastFrameNs = 0L;
            return; // no stale delta after a (possibly long) inactive gap
        }
        long now = System.nanoTime();
        if (lastFrameNs != 0L) {
            WINDOW.frame(now - lastFrameNs);
        }
        lastFrameNs = now;
    }

    /** Timer + activation gate. Ticks the feed sources and flushes a window every {@link #WINDOW_NS}. */
    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        LiveStreamController controller = LiveStreamController.get();

        // Tick the feed sources before reading their sessions.
        boolean streaming = controller.streaming();
        LiveFeedSource.MAIN.tick();
        LiveFeedSource.SECOND.tick();
        LiveHlsSession session = LiveFeedSource.MAIN.currentSession();
        if (session == null) session = LiveFeedSource.SECOND.currentSession();
        int sessions = LiveFeedSource.MAIN.decodingSessions() + LiveFeedSource.SECOND.decodingSessions();
        active = streaming || sessions > 0;
        activeSeen |= active;

        long now = System.nanoTime();
        long windowNs = now - windowStartNs;
        if (windowNs < WINDOW_NS) return;
        windowStartNs = now;

        LivePerfWindow.Snapshot w = WINDOW.drain();
        LiveEncoder encoder = controller.encoder();

        // CPU for the encoder and decoder processes, delta over the actual elapsed window.
        Double encCpu = ENCODER_CPU.sample(encoder == null ? null : encoder.process(), windowNs);
        Double decCpu = DECODER_CPU.sample(session == null ? null : session.currentProcess(), windowNs);

        if (activeSeen) {
            LiveFrameGrabber grabber = controller.grabber();
            String size = grabber == null ? null : grabber.width() + "x" + grabber.height()
                    + "@" + LiveFeedClientConfig.captureFps();

            AudioMirror.Stats audio = AudioMirror.stats();
            LivePerfWindow.Context context = new LivePerfWindow.Context(
                streaming, size, encCpu, sessions, session == null ? 0 : session.width(),
                decCpu, Minecraft.getInstance().getFps(),
                audio == null ? null : new LivePerfWindow.Audio(audio.sources(), audio.twinBytes()));
            AsyncPerfLog.debug(PERF, LivePerfWindow.format(w, context));
        }
        activeSeen = active;
    }
}
