// Stand-in for the relay's live side: takes each stream slot's video, serves it to the feeds, lists what is live,
// answers the community account links, and serves the ffmpeg archive the installer's mirror setting points at.
package relay;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class LiveDesk {
    private final Map<String, ByteArrayOutputStream> streams = new ConcurrentHashMap<>();
    private final Map<String, String> links = new ConcurrentHashMap<>();
    /** The ffmpeg archive: two scripts that run the machine's own ffmpeg and ffprobe. */
    private final byte[] ffmpegZip = zip();

    void mount(HttpServer http) {
        http.createContext("/live/ingest/", ex -> {
            ByteArrayOutputStream video = new ByteArrayOutputStream();
            streams.put(last(ex), video);
            try (InputStream in = ex.getRequestBody()) {
                byte[] buf = new byte[64 * 1024];
                for (int n; (n = in.read(buf)) != -1; ) {
                    synchronized (video) { video.write(buf, 0, n); }
                }
            }
            streams.remove(last(ex), video);
            send(ex, 200, new byte[0]);
        });
        http.createContext("/live/feed/", ex -> {
            ByteArrayOutputStream video = streams.get(last(ex));
            if (video == null) {
                send(ex, 404, new byte[0]);
                return;
            }
            byte[] bytes;
            synchronized (video) { bytes = video.toByteArray(); }
            send(ex, 200, bytes);
        });
        http.createContext("/live/status", ex -> send(ex, 200, String.join(",", new TreeMap<>(streams).keySet()).getBytes(StandardCharsets.UTF_8)));
        http.createContext("/community/", ex -> {
            String name = links.get(ex.getRequestURI().getPath().substring("/community/".length()));
            String key = ex.getRequestURI().getPath().contains("/twitch/") ? "login" : "name";
            send(ex, 200, (name == null ? "{}" : "{\"" + key + "\":\"" + name + "\"}").getBytes(StandardCharsets.UTF_8));
        });
        http.createContext("/tools/ffmpeg/linux-x64.zip", ex -> send(ex, 200, ffmpegZip));
    }

    /** The mirror setting for the archive: {@code url,sha256,size}. */
    String mirror(String baseUrl) {
        return baseUrl + "/tools/ffmpeg/linux-x64.zip," + sha256(ffmpegZip) + "," + ffmpegZip.length;
    }

    /** A player links a community account ({@code service} "discord" or "twitch") under that name. */
    public void link(String service, java.util.UUID player, String name) {
        links.put(service + "/" + player, name);
    }

    private static String last(HttpExchange ex) {
        String path = ex.getRequestURI().getPath();
        return path.substring(path.lastIndexOf('/') + 1);
    }

    private static void send(HttpExchange ex, int status, byte[] body) throws IOException {
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] zip() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (String tool : new String[] {"ffmpeg", "ffprobe"}) {
                zip.putNextEntry(new ZipEntry("ffmpeg/bin/" + tool));
                zip.write(("#!/bin/sh\nexec /usr/bin/" + tool + " \"$@\"\n").getBytes(StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    private static String sha256(byte[] data) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(data));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
