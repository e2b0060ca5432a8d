package games.brennan.dungeontrain.client.live;

import com.mojang.logging.LogUtils;

import java.io.DataInputStream;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.mehvahdjukaar.vista.client.web.ffmpeg.FFmpeg;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

/**
 * A video decoded by an ffmpeg process into raw RGBA frames (PAM, see {@link LiveFrameShape}): a relay feed, or a
 * local file played in a loop. The process starts on the first {@link #touch} and again after it ends.
 */
public final class LiveHlsSession implements AutoCloseable {

    private static final Logger LOGGER = LogUtils.getLogger();

    private final List<String> input;
    private final int width;
    private final int height;
    @Nullable private volatile Process process;
    private volatile long frameSequence;
    @Nullable private volatile LiveFrameShape.Size shape;
    @Nullable private volatile byte[] frame;
    private volatile boolean closed;

    private LiveHlsSession(List<String> input, int width, int height) {
        this.input = input;
        this.width = width;
        this.height = height;
    }

    /** Loops a local clip at its own pace. */
    static LiveHlsSession localLoop(Path clip, int width, int height) {
        // -stream_loop -1 repeats without end; -re reads at the clip's own frame rate.
        return new LiveHlsSession(List.of("-stream_loop", "-1", "-re", "-i", clip.toString()), width, height);
    }

    /** Plays a stream from a URL. */
    static LiveHlsSession remote(String url, int width, int height) {
        return new LiveHlsSession(List.of("-re", "-i", url), width, height);
    }

    /** Keeps decoding with {@code ffmpeg}, starting the process when none runs. */
    void touch(FFmpeg ffmpeg) {
        Process p = process;
        // Returns while a process is alive. A process that has ended is replaced, so each touch
        // can restart decoding.
        if (closed || p != null && p.isAlive()) return;
        List<String> cmd = new ArrayList<>(List.of(ffmpeg.executable().toString(), "-hide_banner", "-loglevel", "error"));
        cmd.addAll(input);
        // Drops audio, scales to the requested size, and writes RGBA PAM images one after another
        // to stdout.
        cmd.addAll(List.of("-an", "-vf", "scale=" + width + ":" + height, "-pix_fmt", "rgba",
                "-f", "image2pipe", "-c:v", "pam", "-"));
        try {
            // stderr is discarded so that a full error pipe cannot block ffmpeg.
            Process started = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.DISCARD).start();
            process = started;
            LivePerfStats.decoderRun();
            Thread reader = new Thread(() -> read(started), "DungeonTrain live decode");
            // A daemon thread, so a blocked read does not keep the JVM running.
            reader.setDaemon(true);
            reader.start();
        } catch (IOException e) {
            LOGGER.warn("[DungeonTrain] Could not start the decoder: {}", e.toString());
        }
    }

    private void read(Process p) {
        try (DataInputStream in = new DataInputStream(p.getInputStream())) {
            while (!closed) {
                long start = System.nanoTime();
                LiveFrameShape.Size size = LiveFrameShape.read(in);
                if (size == null) break;
                // 4 bytes per pixel: a 640x360 frame is 921,600 bytes.
                byte[] pixels = new byte[size.width() * size.height() * 4];
                in.readFully(pixels);
                // Shape and frame are published before the sequence number advances.
                shape = size;
                frame = pixels;
                frameSequence++;
                LivePerfStats.decoded(System.nanoTime() - start);
            }
        } catch (IOException e) {
            // An error after close is the expected end of a destroyed process, so it is not
            // counted as a stall.
            if (!closed) LivePerfStats.stall();
        }
    }

    long frameSequence() { return frameSequence; }

    /** The decoded frame size; the requested size until the first frame. */
    LiveFrameShape.Size shape() {
        LiveFrameShape.Size s = shape;
        return s != null ? s : new LiveFrameShape.Size(width, height);
    }

    /** The newest decoded frame, RGBA, or null before the first. */
    @Nullable byte[] frame() { return frame; }

    /** A texture that shows the whole frame. */
    LiveFeedTexture createFullView(ResourceLocation id) {
        LiveFrameShape.Size s = shape();
        return new LiveFeedTexture(id, this, s.width(), s.height());
    }

    boolean decoding() {
        Process p = process;
        return p != null && p.isAlive();
    }

    @Nullable Process currentProcess() { return process; }

    int width() { return shape().width(); }

    @Override
    public void close() {
        // Set before destroy so the reader stops quietly and touch starts no new process.
        closed = true;
        Process p = process;
        if (p != null) p.destroy();
    }
}
