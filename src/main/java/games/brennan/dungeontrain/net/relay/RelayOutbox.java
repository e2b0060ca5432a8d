package games.brennan.dungeontrain.net.relay;

import com.mojang.logging.LogUtils;

import games.brennan.dungeontrain.DungeonTrain;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

import org.slf4j.Logger;

/**
 * The queue of POSTs to the relay. Callers {@link #enqueue} a JSON body for a path and go on; one
 * background thread sends them in order and hands each answer to the handlers registered for that
 * path with {@link #onResponse}. Handlers run on that thread.
 */
public final class RelayOutbox {

    private static final Logger LOGGER = LogUtils.getLogger();

    /** How many requests may wait at once; past this {@link #enqueue} refuses. */
    static final int CAPACITY = 256;

    /** The status handed to handlers when a request could not be delivered. */
    public static final int NOT_DELIVERED = -1;

    /** What the relay answered to one queued request: its body, the HTTP status and the answer's body. */
    @FunctionalInterface
    public interface ResponseHandler {
        void onResponse(String requestBody, int status, String responseBody);
    }

    private record Request(String path, String body) {}

    private static final RelayOutbox INSTANCE = new RelayOutbox();

    private final BlockingQueue<Request> queue = new LinkedBlockingQueue<>(CAPACITY);
    private final Map<String, List<ResponseHandler>> handlers = new ConcurrentHashMap<>();
    private final HttpClient http = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();
    private Thread drain;

    private RelayOutbox() {}

    public static RelayOutbox get() {
        return INSTANCE;
    }

    /** Registers {@code handler} for the answers to requests queued for {@code path}. */
    public void onResponse(String path, ResponseHandler handler) {
        handlers.computeIfAbsent(path, p -> new CopyOnWriteArrayList<>()).add(handler);
    }

    /**
     * Queues a POST of {@code body} (JSON) to the relay's {@code path}.
     *
     * @throws IllegalStateException when the queue is full
     */
    public void enqueue(String path, String body) {
        if (!queue.offer(new Request(path, body))) {
            throw new IllegalStateException("relay outbox is full (" + CAPACITY + " waiting)");
        }
        startDrain();
    }

    private synchronized void startDrain() {
        if (drain != null) return;
        drain = new Thread(this::drain, "DungeonTrain relay outbox");
        drain.setDaemon(true);
        drain.start();
    }

    private void drain() {
        while (true) {
            Request r;
            try {
                r = queue.take();
            } catch (InterruptedException e) {
                return;
            }
            int status = NOT_DELIVERED;
            String answer = null;
            try {
                HttpResponse<String> resp = http.send(HttpRequest.newBuilder(URI.create(DungeonTrain.relayBaseUrl() + r.path()))
                        .timeout(Duration.ofSeconds(15))
                        .header("Content-Type", "application/json")
                        .POST(HttpRequest.BodyPublishers.ofString(r.body(), StandardCharsets.UTF_8))
                        .build(), HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
                status = resp.statusCode();
                answer = resp.body();
            } catch (InterruptedException e) {
                return;
            } catch (Exception e) {
                LOGGER.warn("[DungeonTrain] relay {} not delivered: {}", r.path(), e.toString());
            }
            for (ResponseHandler h : handlers.getOrDefault(r.path(), List.of())) {
                try {
                    h.onResponse(r.body(), status, answer);
                } catch (Throwable t) {
                    LOGGER.warn("[DungeonTrain] relay {} response handler failed: {}", r.path(), t.toString());
                }
            }
        }
    }
}
