package games.brennan.dungeontrain.client.live;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.WritableByteChannel;
import java.util.List;

import net.mehvahdjukaar.vista.client.web.ffmpeg.FFmpeg;

import org.jetbrains.annotations.Nullable;

/** The stream's encoder: an ffmpeg process taking raw RGBA frames and sending the video to the relay. */
public final class LiveEncoder implements AutoCloseable {

    private final Process process;
    private final WritableByteChannel in;

    private LiveEncoder(Process process) {
        this.process = process;
        this.in = Channels.newChannel(process.getOutputStream());
    }

    /** Starts encoding {@code width×height} frames at {@code fps} and {@code kbps}, posted to {@code url}. */
    static LiveEncoder start(FFmpeg ffmpeg, int width, int height, int fps, int kbps, String url) throws IOException {
        Process p = new ProcessBuilder(List.of(ffmpeg.executable().toString(), "-hide_banner", "-loglevel", "error",
                "-f", "rawvideo", "-pix_fmt", "rgba", "-s", width + "x" + height, "-r", String.valueOf(fps), "-i", "-",
                // The framebuffer's rows run bottom-up.
                "-vf", "vflip", "-c:v", "mpeg2video", "-b:v", kbps + "k", "-f", "mpegts", "-method", "POST", url))
                .redirectError(ProcessBuilder.Redirect.DISCARD).start();
        return new LiveEncoder(p);
    }

    /** Hands one frame to the encoder. */
    void write(ByteBuffer frame) throws IOException {
        while (frame.hasRemaining()) in.write(frame);
        LivePerfStats.encoderWrote(true);
    }

    boolean running() { return process.isAlive(); }

    @Nullable public Process process() { return process; }

    @Override
    public void close() {
        try (OutputStream out = process.getOutputStream()) {
            out.flush();
        } catch (IOException ignored) {
            // the process is going anyway
        }
        process.destroy();
    }
}
