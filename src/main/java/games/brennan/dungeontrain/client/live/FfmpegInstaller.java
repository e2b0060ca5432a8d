package games.brennan.dungeontrain.client.live;

import com.mojang.logging.LogUtils;

import games.brennan.dungeontrain.mixin.vista.VistaModClientAccessor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Duration;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.IntConsumer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import net.mehvahdjukaar.vista.client.web.ffmpeg.FFmpeg;
import net.mehvahdjukaar.vista.client.web.ffmpeg.FFmpegManager;
import net.mehvahdjukaar.vista.configs.ClientConfigs;
import net.minecraft.Util;
import net.minecraft.client.Minecraft;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

/**
 * Installs ffmpeg for vista — from {@link FfmpegMirror} (pinned size and SHA-256) when the
 * platform has one, otherwise through vista's own download. Either way the result is handed
 * to vista and the outcome reported to the {@link Listener}.
 */
public final class FfmpegInstaller {

    private static final Logger LOGGER = LogUtils.getLogger();

    /** Directory the ffmpeg binaries are staged in for vista. */
    static final Path BIN = Path.of("vista_ffmpeg_bin");

    private static final Duration CONNECT_TIMEOUT = Duration.ofSeconds(20);
    /** Whole-download limit, separate from the connect timeout. */
    private static final long DOWNLOAD_LIMIT_MIN = 30;
    private static final int BUFFER = 64 * 1024;
    private static final AtomicBoolean RUNNING = new AtomicBoolean();
    /** 0-100 while the archive streams, {@code -1} otherwise. */
    private static volatile int progress = -1;

    /** Guards the one-time automatic fallback below, so a failing mirror costs one attempt per session. */
    private static final AtomicBoolean AUTO_TRIED = new AtomicBoolean();

    /** Where the outcome of a {@link #install()} is reported — see {@code FfmpegHint}. */
    @Nullable
    private static volatile Listener listener;

    private FfmpegInstaller() {
    }

    interface Listener {
        void installed();

        void failed();
    }

    static void setListener(@Nullable Listener l) {
        listener = l;
    }

    public static boolean running() {
        return RUNNING.get();
    }

    /** Download progress 0-100, or {@code -1} when there is nothing to report. */
    public static int progress() {
        return progress;
    }

    /**
     * Switch vista's ffmpeg on, download DT's copy when there is a mirror, and hand the
     * acquisition to vista.
     */
    public static void install() {
        if (FfmpegSupport.state() == FfmpegSupport.State.READY) return;
        if (!RUNNING.compareAndSet(false, true)) return;
        progress = -1;

        enableVistaFfmpeg();

        FfmpegMirror mirror = FfmpegMirror.current();
        if (mirror != null) {
            // Off the client thread, so the client tick does not stall on the download.
            Util.ioPool().execute(() -> fromMirror(mirror));
        } else {
            LOGGER.info("[DungeonTrain] No DT ffmpeg mirror for this platform; asking Vista to download its own");
            handToVista(FFmpegManager.getOrDownload(null));
        }
    }

    /**
     * Vista's own download failed: try DT's mirror copy, once per session.
     */
    static void afterVistaFailed() {
        FfmpegMirror mirror = FfmpegMirror.current();
        if (mirror == null || !AUTO_TRIED.compareAndSet(false, true)) return;
        if (!RUNNING.compareAndSet(false, true)) return; // an install is already underway
        progress = -1;
        LOGGER.info("[DungeonTrain] Vista's ffmpeg download failed; trying DT's copy at {}", mirror.url());
        Util.ioPool().execute(() -> fromMirror(mirror));
    }

    private static void fromMirror(FfmpegMirror mirror) {
        try {
            Files.createDirectories(BIN);
            Path zip = BIN.resolve("dungeontrain-ffmpeg.zip.part");
            try {
                download(mirror, zip);
                try (InputStream in = Files.newInputStream(zip)) {
                    extractBinaries(in, BIN, binaryNames());
                }
            } finally {
                Files.deleteIfExists(zip);
            }
            LOGGER.info("[DungeonTrain] Installed ffmpeg from {}", mirror.url());
            handToVista(FFmpegManager.getOrDownload(null));
        } catch (IOException | RuntimeException e) {
            LOGGER.warn("[DungeonTrain] Could not install ffmpeg from {}: {}", mirror.url(), e.toString());
            finish(false);
        }
    }

    /** Give vista the acquisition, and report the outcome once it lands. */
    private static void handToVista(CompletableFuture<FFmpeg> future) {
        Minecraft.getInstance().execute(() -> VistaModClientAccessor.dungeontrain$setFfmpegFuture(future));
        future.whenComplete((ffmpeg, e) -> {
            if (e != null) LOGGER.warn("[DungeonTrain] Vista rejected the ffmpeg install: {}", e.toString());
            finish(e == null);
        });
    }

    private static void finish(boolean ok) {
        RUNNING.set(false);
        progress = -1;
        Listener l = listener;
        if (l == null) return;
        Minecraft.getInstance().execute(ok ? l::installed : l::failed);
    }

    /**
     * Turn vista's ffmpeg setting on when it is off, through the config spec's
     * {@code manuallySetValue}.
     */
    private static void enableVistaFfmpeg() {
        if (ClientConfigs.canUseFFmpeg()) return;
        ClientConfigs.SPEC.manuallySetValue(ClientConfigs.ENABLE_FFMPEG, true);
        LOGGER.info("[DungeonTrain] Switched Vista's ffmpeg back on");
    }

    private static void download(FfmpegMirror mirror, Path dest) throws IOException {
        HttpClient client = HttpClient.newBuilder()
            .connectTimeout(CONNECT_TIMEOUT)
            .followRedirects(HttpClient.Redirect.NORMAL)
            .build();
        HttpRequest request = HttpRequest.newBuilder(URI.create(mirror.url()))
            .timeout(CONNECT_TIMEOUT)
            .GET()
            .build();

        HttpResponse<InputStream> response;
        try {
            response = client.send(request, HttpResponse.BodyHandlers.ofInputStream());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException("interrupted", e);
        }
        if (response.statusCode() != 200) {
            response.body().close();
            throw new IOException("HTTP " + response.statusCode());
        }

        // Whole-download deadline: closing the body at the limit makes the copy below fail
        // with a read error, which is treated as a failed install.
        InputStream body = response.body();
        CompletableFuture<Void> limit = CompletableFuture.runAsync(
            () -> closeQuietly(body),
            CompletableFuture.delayedExecutor(DOWNLOAD_LIMIT_MIN, TimeUnit.MINUTES));
        try (InputStream in = body; OutputStream out = Files.newOutputStream(dest)) {
            copyVerified(in, out, mirror.size(), mirror.sha256(), p -> progress = p);
        } finally {
            // A download that beat the clock leaves the timer armed.
            limit.cancel(false);
        }
    }

    private static void closeQuietly(InputStream in) {
        try {
            in.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * Copy {@code in} to {@code out}, checking size and SHA-256 as the bytes pass. The size
     * check bounds the copy: a source that kept streaming cannot exceed it.
     */
    static void copyVerified(InputStream in, OutputStream out, long size, String sha256, IntConsumer onProgress)
            throws IOException {
        MessageDigest digest = sha256Digest();
        byte[] buf = new byte[BUFFER];
        long total = 0;
        int lastPct = -1;
        int n;
        while ((n = in.read(buf)) != -1) {
            total += n;
            if (total > size) throw new IOException("download larger than the pinned " + size + " bytes");
            digest.update(buf, 0, n);
            out.write(buf, 0, n);
            int pct = (int) (total * 100 / size);
            if (pct != lastPct) {
                lastPct = pct;
                onProgress.accept(pct);
            }
        }
        if (total != size) throw new IOException("download ended at " + total + " of " + size + " bytes");

        String actual = HexFormat.of().formatHex(digest.digest());
        if (!actual.equalsIgnoreCase(sha256)) {
            throw new IOException("SHA-256 mismatch: " + actual);
        }
    }

    /**
     * Pull the named binaries out of the archive into {@code dir}. Anything else is ignored.
     */
    static void extractBinaries(InputStream zip, Path dir, Set<String> names) throws IOException {
        Set<String> missing = new HashSet<>(names);
        try (ZipInputStream in = new ZipInputStream(zip)) {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                if (entry.isDirectory()) continue;
                // Archives may nest binaries under a directory; they are stored flat.
                // Key off the final path component only, so an entry can never escape `dir`.
                String name = fileName(entry.getName());
                if (!missing.remove(name)) continue;
                Path tmp = dir.resolve(name + ".part");
                Files.copy(in, tmp, StandardCopyOption.REPLACE_EXISTING);
                Files.move(tmp, dir.resolve(name), StandardCopyOption.REPLACE_EXISTING);
                if (!name.endsWith(".exe")) dir.resolve(name).toFile().setExecutable(true);
            }
        }
        if (!missing.isEmpty()) {
            throw new IOException("archive is missing " + missing);
        }
    }

    /** The binaries the current platform needs. */
    private static Set<String> binaryNames() {
        boolean windows = System.getProperty("os.name", "").toLowerCase(Locale.ROOT).startsWith("windows");
        return windows ? Set.of("ffmpeg.exe", "ffprobe.exe") : Set.of("ffmpeg", "ffprobe");
    }

    private static String fileName(String entryName) {
        String n = entryName.replace('\\', '/');
        return n.substring(n.lastIndexOf('/') + 1);
    }

    private static MessageDigest sha256Digest() {
        try {
            return MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e); // mandated for every Java runtime
        }
    }
}
