// Stand-in for the mod's relay web service: an HTTP server on 127.0.0.1 that keeps what the clients send in memory.
package relay;

import com.mojang.logging.LogUtils;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import org.slf4j.Logger;

public final class RelayServer {
    private static final Logger LOGGER = LogUtils.getLogger();
    private final HttpServer http;
    private final ModerationDesk moderation = new ModerationDesk();
    private final SupportDesk support = new SupportDesk();
    private final LiveChatDesk live = new LiveChatDesk();

    private RelayServer(HttpServer http) {
        this.http = http;
    }

    /** Starts on a free loopback port (or the {@code relay.port} setting) and points the mod's relay settings at it. */
    public static RelayServer start() {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.getInteger("relay.port", 0)), 0);
            http.start();
            RelayServer relay = new RelayServer(http);
            relay.moderation.mount(http);
            relay.support.mount(http, relay.baseUrl());
            relay.live.mount(http);
            System.setProperty("dungeontrain.relay", relay.baseUrl());
            System.setProperty("dungeontrain.liveRelay", relay.baseUrl());
            LOGGER.info("Relay stand-in listening at {}", relay.baseUrl());
            return relay;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** The live-moderation endpoints' state: strikes, evidence and appeals. */
    public ModerationDesk moderation() { return moderation; }

    /** The support endpoints' state: funded rewards and the analytics received. */
    public SupportDesk support() { return support; }
    /** The live desk: streams, chat rooms, viewers and gift offers. */
    public LiveChatDesk live() { return live; }

    public void stop() {
        http.stop(0);
    }
}
