// Stand-in for the Vista mod's FFmpegManager: finds a working ffmpeg in vista_ffmpeg_bin, else the machine's own
// (which here takes the place of Vista's download).
package net.mehvahdjukaar.vista.client.web.ffmpeg;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.function.IntConsumer;

public final class FFmpegManager {
    private FFmpegManager() {}

    public static CompletableFuture<FFmpeg> getOrDownload(IntConsumer progress) {
        return CompletableFuture.supplyAsync(() -> {
            Path local = Path.of("vista_ffmpeg_bin", "ffmpeg");
            for (Path candidate : new Path[] {local, Path.of("ffmpeg")}) {
                if (candidate == local && !Files.isExecutable(local)) continue;
                try {
                    Process p = new ProcessBuilder(candidate.toString(), "-version").redirectErrorStream(true).start();
                    p.getInputStream().transferTo(java.io.OutputStream.nullOutputStream());
                    if (p.waitFor() == 0) return new FFmpeg(candidate);
                } catch (java.io.IOException e) {
                    // not usable; try the next
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            throw new CompletionException(new java.io.IOException("no usable ffmpeg"));
        });
    }
}
