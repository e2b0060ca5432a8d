package games.brennan.dungeontrain.client.live;

import java.util.concurrent.CompletableFuture;

import net.mehvahdjukaar.vista.VistaModClient;
import net.mehvahdjukaar.vista.client.web.ffmpeg.FFmpeg;

import org.jetbrains.annotations.Nullable;

/** Whether Vista's ffmpeg is usable, read from Vista's ffmpeg acquisition. */
public final class FfmpegSupport {

    /** Where Vista's ffmpeg stands. */
    public enum State { MISSING, DOWNLOADING, READY }

    @Nullable private static CompletableFuture<FFmpeg> watched;

    private FfmpegSupport() {}

    public static State state() {
        CompletableFuture<FFmpeg> f = VistaModClient.ffmpegFuture;
        // A failed acquisition reads the same as one never started.
        if (f == null || f.isCompletedExceptionally()) return State.MISSING;
        return f.isDone() ? State.READY : State.DOWNLOADING;
    }

    /** Vista's ffmpeg when it is usable, else null. */
    @Nullable
    public static FFmpeg get() {
        // READY means done and not failed, so join returns at once.
        return state() == State.READY ? VistaModClient.ffmpegFuture.join() : null;
    }

    /** Per tick: when Vista's own acquisition fails, DT's copy is tried (see {@link FfmpegInstaller#afterVistaFailed}). */
    static void watch() {
        CompletableFuture<FFmpeg> f = VistaModClient.ffmpegFuture;
        // The failed future is remembered, so the fallback runs once per failed future; a later
        // future that fails triggers it again.
        if (f == watched || f == null || !f.isCompletedExceptionally()) return;
        watched = f;
        FfmpegInstaller.afterVistaFailed();
    }
}
