// Stand-in for the mod's relay web service: an HTTP server on 127.0.0.1 that keeps what the clients send in memory (the photo pool with its pictures).
package relay;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mojang.logging.LogUtils;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.slf4j.Logger;

public final class RelayServer {
    private static final Logger LOGGER = LogUtils.getLogger();
    private final HttpServer http;
    private final int port;
    private final ModerationDesk moderation = new ModerationDesk();
    private final SupportDesk support = new SupportDesk();
    private final LiveFeedDesk liveFeed = new LiveFeedDesk();
    /** The shared photo pool, newest first: each photo's id and author. */
    private final List<JsonObject> photos = new CopyOnWriteArrayList<>();
    /** Each shared photo's picture, a PNG, by its id. */
    private final java.util.Map<String, byte[]> photoImages = new java.util.concurrent.ConcurrentHashMap<>();
    private final LiveDesk live = new LiveDesk(liveFeed);

    private RelayServer(HttpServer http, int port) {
        this.http = http;
        this.port = port;
    }

    /**
     * Starts on a free loopback port (or the {@code relay.port} setting) and points the mod's relay settings at it; when
     * another launcher's relay already listens on that port, the settings point at that one.
     */
    public static RelayServer start() {
        try {
            HttpServer http;
            try {
                http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.getInteger("relay.port", 0)), 0);
            } catch (java.net.BindException e) {
                if (Integer.getInteger("relay.port") == null) throw e;
                RelayServer other = new RelayServer(null, Integer.getInteger("relay.port"));
                System.setProperty("dungeontrain.relay", other.baseUrl());
                System.setProperty("dungeontrain.liveRelay", other.baseUrl());
                LOGGER.info("Using the relay already listening at {}", other.baseUrl());
                return other;
            }
            // Requests are served side by side: a stream's upload doesn't hold up the others.
            http.setExecutor(java.util.concurrent.Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "relay");
                t.setDaemon(true);
                return t;
            }));
            http.start();
            RelayServer relay = new RelayServer(http, http.getAddress().getPort());
            relay.moderation.mount(http);
            relay.support.mount(http, relay.baseUrl());
            relay.liveFeed.mount(http);
            http.createContext("/photos/pool", ex -> {
                String query = ex.getRequestURI().getRawQuery();
                int limit = query != null && query.matches("limit=\\d{1,3}") ? Integer.parseInt(query.substring(6)) : 10;
                JsonArray out = new JsonArray();
                relay.photos.stream().limit(limit).forEach(out::add);
                JsonObject body = new JsonObject();
                body.add("photos", out);
                ModerationDesk.reply(ex, 200, body);
            });
            http.createContext("/photos/", ex -> {
                String path = ex.getRequestURI().getPath();
                byte[] png = path.endsWith("/image") ? relay.photoImages.get(path.substring(8, path.length() - 6)) : null;
                ex.sendResponseHeaders(png == null ? 404 : 200, png == null ? -1 : png.length);
                if (png != null) ex.getResponseBody().write(png);
                ex.close();
            });
            relay.live.mount(http);
            System.setProperty("dungeontrain.relay", relay.baseUrl());
            System.setProperty("dungeontrain.liveRelay", relay.baseUrl());
            System.setProperty("dungeontrain.ffmpegMirror", relay.live.mirror(relay.baseUrl()));
            LOGGER.info("Relay stand-in listening at {}", relay.baseUrl());
            return relay;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port;
    }

    /** The live-moderation endpoints' state: strikes, evidence and appeals. */
    public ModerationDesk moderation() { return moderation; }

    /** The support endpoints' state: funded rewards and the analytics received. */
    public SupportDesk support() { return support; }

    /** The live feed's state: close calls told and gifts posted. */
    public LiveFeedDesk liveFeed() { return liveFeed; }

    /** A photo shared to the pool by a player of another world. */
    public void sharePhoto(String id, String author) {
        JsonObject photo = new JsonObject();
        photo.addProperty("id", id);
        photo.addProperty("author", author);
        photos.add(0, photo);
    }

    /** A photo shared to the pool with its picture (a PNG), served at {@code /photos/<id>/image}. */
    public void sharePhoto(String id, String author, byte[] png) {
        photoImages.put(id, png);
        sharePhoto(id, author);
    }

    /** The live side: streams, their chat rooms and video, community links and the ffmpeg archive. */
    public LiveDesk live() { return live; }

    public void stop() {
        if (http == null) return;
        http.stop(0);
        ((java.util.concurrent.ExecutorService) http.getExecutor()).shutdownNow();
    }
}
