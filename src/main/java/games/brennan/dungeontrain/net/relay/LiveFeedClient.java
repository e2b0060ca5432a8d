package games.brennan.dungeontrain.net.relay;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import games.brennan.dungeontrain.DungeonTrain;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import org.jetbrains.annotations.Nullable;

/** The relay's live-feed calls the server makes: close calls told to the stream, and gift claims. */
public final class LiveFeedClient {

    private static final HttpClient HTTP = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();

    /** The stream channel: the released live feed, or the developer's. */
    public enum Channel { LIVE, DEV }

    /** The kinds of moment a streamer's play shares. */
    public enum MomentKind { ADVANCEMENT, BOOK }

    /** A relay answer: its status and JSON body (null when it was not JSON). */
    public record Result(int status, @Nullable JsonObject body) {
        public boolean ok() {
            return status / 100 == 2;
        }

        /** The body's string at {@code key}, or null. */
        @Nullable
        public String str(String key) {
            return body != null && body.has(key) && body.get(key).isJsonPrimitive() ? body.get(key).getAsString() : null;
        }
    }

    private LiveFeedClient() {}

    /** Where a channel's viewer calls go: the live relay, or the relay itself for the dev channel. */
    public static String viewerBase(Channel channel) {
        return channel == Channel.LIVE ? DungeonTrain.liveRelayBaseUrl() : DungeonTrain.relayBaseUrl();
    }

    /** Gift ids are the relay's: letters, digits and dashes. */
    public static boolean isGiftId(String id) {
        return id != null && id.matches("[A-Za-z0-9-]{1,64}");
    }

    /** Tells the stream that {@code name} is about {@code minutes} from a target. */
    public static CompletableFuture<Result> closeCall(String base, UUID player, String name, int minutes) {
        JsonObject body = new JsonObject();
        body.addProperty("player", player.toString());
        body.addProperty("name", name);
        body.addProperty("minutes", minutes);
        return post(base + "/live/close-call", body);
    }

    /** Claims a viewer's gift for {@code player}; the answer names the giver as {@code from}. */
    public static CompletableFuture<Result> giftClaim(String base, String giftId, UUID player) {
        JsonObject body = new JsonObject();
        body.addProperty("gift", giftId);
        body.addProperty("player", player.toString());
        return post(base + "/live/gift/claim", body);
    }

    private static CompletableFuture<Result> post(String url, JsonObject body) {
        HttpRequest request = HttpRequest.newBuilder(URI.create(url)).timeout(Duration.ofSeconds(15))
            .header("Content-Type", "application/json")
            .POST(HttpRequest.BodyPublishers.ofString(body.toString(), StandardCharsets.UTF_8)).build();
        return HTTP.sendAsync(request, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8))
            .thenApply(r -> new Result(r.statusCode(), parse(r.body())));
    }

    @Nullable
    private static JsonObject parse(String text) {
        try {
            return JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            return null;
        }
    }
}
