package games.brennan.dungeontrain.client.live;

import games.brennan.dungeontrain.net.relay.LiveFeedClient;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.WritableByteChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.NavigableSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.stream.Stream;

import net.mehvahdjukaar.vista.client.web.ffmpeg.FFmpeg;

import org.jetbrains.annotations.Nullable;

/**
 * The stream's encoder: an ffmpeg process taking raw RGBA frames and writing the stream as HLS segments and
 * {@link LivePlaylist#FILE_NAME} into the stream's folder. Each finished segment is uploaded to the relay, then the
 * playlist of the uploaded ones; each upload's time against its segment's length is a health sample.
 */
public final class LiveEncoder implements AutoCloseable {

    /** The length of a segment, in seconds. */
    static final int SEGMENT_SECONDS = 1;
    /** Upload samples kept for the health window. */
    static final int HEALTH_SAMPLES = 6;

    private final FFmpeg ffmpeg;
    private final int width;
    private final int height;
    private final int fps;
    private final Path dir;
    private Process process;
    private WritableByteChannel in;
    private final Set<String> uploaded = ConcurrentHashMap.newKeySet();
    private final NavigableSet<Long> skipped = new ConcurrentSkipListSet<>();
    private final NavigableSet<Long> breaks = new ConcurrentSkipListSet<>();
    /** Recent uploads: milliseconds taken, milliseconds of media, bytes. */
    private final Deque<long[]> samples = new ArrayDeque<>();
    private boolean sampled;
    private volatile boolean uploading;

    private LiveEncoder(FFmpeg ffmpeg, int width, int height, int fps, Path dir) {
        this.ffmpeg = ffmpeg;
        this.width = width;
        this.height = height;
        this.fps = fps;
        this.dir = dir;
    }

    /** Starts encoding {@code width×height} frames at {@code fps} and {@code kbps} into the emptied folder {@code dir}. */
    static LiveEncoder start(FFmpeg ffmpeg, int width, int height, int fps, int kbps, Path dir) throws IOException {
        // The folder is emptied first, so append_list cannot continue an earlier stream's
        // playlist.
        Files.createDirectories(dir);
        try (Stream<Path> old = Files.list(dir)) {
            old.forEach(p -> p.toFile().delete());
        }
        LiveEncoder encoder = new LiveEncoder(ffmpeg, width, height, fps, dir);
        encoder.launch(kbps);
        return encoder;
    }

    private void launch(int kbps) throws IOException {
        // Frames arrive as raw RGBA on stdin. "-g" is fps × SEGMENT_SECONDS (30 at 30 fps), so
        // each segment starts on a keyframe.
        process = new ProcessBuilder(List.of(ffmpeg.executable().toString(), "-hide_banner", "-loglevel", "error",
                "-f", "rawvideo", "-pix_fmt", "rgba", "-s", width + "x" + height, "-use_wallclock_as_timestamps", "1",
                "-i", "-",
                // The framebuffer's rows run bottom-up; frames are timed as they come, at a steady rate out.
                "-vf", "vflip", "-r", String.valueOf(fps), "-c:v", "mpeg2video", "-b:v", kbps + "k",
                "-g", String.valueOf(fps * SEGMENT_SECONDS), "-f", "hls", "-hls_time", String.valueOf(SEGMENT_SECONDS),
                "-hls_flags", "append_list", "-hls_segment_filename", dir.resolve("seg%05d.ts").toString(),
                playlist().toString()))
                .redirectError(ProcessBuilder.Redirect.DISCARD).start();
        in = Channels.newChannel(process.getOutputStream());
    }

    /** Ends the process and starts it again at {@code kbps}, its segments continuing the playlist after a break. */
    void restart(int kbps) throws IOException {
        close();
        // Closing stdin lets ffmpeg finish; the wait ends after 5 s either way.
        process.onExit().completeOnTimeout(process, 5, java.util.concurrent.TimeUnit.SECONDS).join();
        // The end marker ffmpeg wrote on exit is removed, so the new process can append to the
        // list.
        LivePlaylist.dropEndlist(playlist());
        LivePlaylist list = LivePlaylist.parse(read(playlist()));
        // The break falls before the first segment of the new run: media sequence 40 with 12
        // segments puts it at 52.
        breaks.add(list.mediaSequence() + list.segments().size());
        launch(kbps);
    }

    /** Hands one frame to the encoder. */
    void write(ByteBuffer frame) throws IOException {
        while (frame.hasRemaining()) in.write(frame);
        LivePerfStats.encoderWrote(true);
    }

    boolean running() { return process.isAlive(); }

    @Nullable public Process process() { return process; }

    Path dir() { return dir; }

    Path playlist() { return dir.resolve(LivePlaylist.FILE_NAME); }

    /**
     * Uploads the oldest finished segment not yet sent to {@code stream} of {@code token} (one at a time), then the
     * playlist of the uploaded ones; a segment the relay refuses is skipped.
     */
    void upload(String base, String token, int stream) {
        String text = read(playlist());
        // Only one upload at a time; no playlist yet means nothing to send.
        if (uploading || text == null) return;
        LivePlaylist list = LivePlaylist.parse(text);
        for (int i = 0; i < list.segments().size(); i++) {
            String name = list.segments().get(i);
            long seq = list.mediaSequence() + i;
            // Uploads are tracked by file name, refusals and read failures by sequence number.
            if (uploaded.contains(name) || skipped.contains(seq)) continue;
            byte[] data;
            try {
                data = Files.readAllBytes(dir.resolve(name));
            } catch (IOException e) {
                // A segment that cannot be read is skipped for good.
                skipped.add(seq);
                continue;
            }
            // An "#EXTINF:1.001," entry gives 1001 ms.
            long mediaMs = Math.round(1000 * duration(text, name));
            long start = System.nanoTime();
            uploading = true;
            // The callback runs off the client thread, hence the concurrent sets and the
            // synchronized sample.
            LiveFeedClient.streamFile(base, token, stream, name, data).thenAccept(r -> {
                if (r.ok()) {
                    uploaded.add(name);
                    sample((System.nanoTime() - start) / 1_000_000L, mediaMs, data.length);
                } else {
                    skipped.add(seq);
                }
                // The playlist upload is joined, so uploading stays true until it has finished
                // too.
                LivePlaylist.publishable(text, uploaded, skipped, breaks).ifPresent(p -> LiveFeedClient.streamFile(base, token,
                        stream, LivePlaylist.FILE_NAME, p.getBytes(StandardCharsets.UTF_8)).join());
                uploading = false;
            });
            // At most one segment per call.
            return;
        }
    }

    private synchronized void sample(long uploadMs, long mediaMs, long bytes) {
        samples.addLast(new long[] {uploadMs, mediaMs, bytes});
        // Keeps the last six uploads.
        if (samples.size() > HEALTH_SAMPLES) samples.removeFirst();
        sampled = true;
    }

    /** The recent uploads' health, or null when no upload was measured since the last call. */
    @Nullable
    synchronized LiveUploadHealth.Snapshot health() {
        if (!sampled) return null;
        sampled = false;
        long upload = 0, media = 0, bytes = 0;
        for (long[] s : samples) {
            upload += s[0];
            media += s[1];
            bytes += s[2];
        }
        // Upload time over media time, and kbps as bits per millisecond: 3000 ms for 6000 ms of
        // media and 750000 bytes give 0.5 and 2000. Math.max(1, ...) guards against dividing by
        // zero.
        return new LiveUploadHealth.Snapshot(samples.size(), (double) upload / Math.max(1, media),
                (int) (bytes * 8 / Math.max(1, upload)));
    }

    /** The {@code #EXTINF} seconds of segment {@code name} in the playlist {@code text}. */
    private static double duration(String text, String name) {
        double seconds = SEGMENT_SECONDS;
        for (String line : text.split("\\r?\\n")) {
            // "#EXTINF:" is 8 characters, and an entry comes before its segment's name; for a name
            // not listed, the last entry read is returned.
            if (line.startsWith("#EXTINF:")) seconds = Double.parseDouble(line.substring(8).split(",")[0]);
            else if (line.trim().equals(name)) return seconds;
        }
        return seconds;
    }

    @Nullable
    static String read(Path file) {
        try {
            return Files.readString(file);
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public void close() {
        // Closing stdin gives ffmpeg end of input; the process is not killed here.
        try (OutputStream out = process.getOutputStream()) {
            out.flush();
        } catch (IOException ignored) {
            // the process is going anyway
        }
    }
}
