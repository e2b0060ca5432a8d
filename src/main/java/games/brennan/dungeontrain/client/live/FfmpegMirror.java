package games.brennan.dungeontrain.client.live;

import games.brennan.dungeontrain.DungeonTrain;

import java.util.Locale;

import org.jetbrains.annotations.Nullable;

/**
 * The pinned ffmpeg archive to fetch: its URL, expected SHA-256 digest and size in bytes.
 * The {@code -Ddungeontrain.ffmpegMirror=<url>,<sha256>,<size>} property override is honoured
 * only in development builds ({@link DungeonTrain#isDevBuild()}); otherwise the hosted pin for
 * the running platform is used.
 * <p>
 * Only a Windows x64 pin exists; other platforms get no pinned archive.
 */
public record FfmpegMirror(String url, String sha256, long size) {

    /** The hosted mirror the constants below point at. */
    static final String BASE = "https://mirror.example/dungeontrain/tools/ffmpeg/";

    /** The hosted Windows x64 pin. */
    static final FfmpegMirror WINDOWS_X64 = new FfmpegMirror(
        BASE + "windows-x64.zip",
        "519a41305f37ace4649d7b7db79fdc514019d002fe6843f75147acb57f406fab",
        77_388_220L);

    /** Dev-only override property: {@code url,sha256,size}. Ignored entirely in release builds. */
    static final String DEV_OVERRIDE_PROPERTY = "dungeontrain.ffmpegMirror";

    /**
     * The archive to use, or {@code null} when there is none: the dev override in development
     * builds, else the hosted mirror for the running platform (currently Windows x64 only).
     */
    public static @Nullable FfmpegMirror current() {
        if (DungeonTrain.isDevBuild()) {
            FfmpegMirror dev = parse(System.getProperty(DEV_OVERRIDE_PROPERTY));
            if (dev != null) return dev;
        }
        return forPlatform(System.getProperty("os.name", ""), System.getProperty("os.arch", ""));
    }

    /** Parses {@code url,sha256,size}; anything malformed yields null. */
    static @Nullable FfmpegMirror parse(@Nullable String spec) {
        if (spec == null) return null;
        String[] parts = spec.split(",");
        if (parts.length != 3 || !parts[1].matches("[0-9a-fA-F]{64}")) return null;
        try {
            return new FfmpegMirror(parts[0].trim(), parts[1].toLowerCase(Locale.ROOT),
                Long.parseLong(parts[2].trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The hosted pin for a platform, or {@code null} when nothing is pinned for it. */
    static @Nullable FfmpegMirror forPlatform(String osName, String osArch) {
        String os = osName.toLowerCase(Locale.ROOT);
        String arch = osArch.toLowerCase(Locale.ROOT);
        if (os.startsWith("windows") && (arch.equals("amd64") || arch.equals("x86_64"))) {
            return WINDOWS_X64;
        }
        return null;
    }
}
