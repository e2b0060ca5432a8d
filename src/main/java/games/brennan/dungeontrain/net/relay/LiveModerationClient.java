package games.brennan.dungeontrain.net.relay;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import games.brennan.dungeontrain.DungeonTrain;
import games.brennan.dungeontrain.moderation.LiveModerationLadder;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

/**
 * The relay's live-moderation calls: a player's verdict, and the bodies of the strikes and appeals
 * that go out through the {@link RelayOutbox}.
 */
public final class LiveModerationClient {

    private static final Logger LOGGER = LogUtils.getLogger();
    static final String STATUS_PATH = "/live/moderation/status";

    private static final HttpClient HTTP = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();

    private LiveModerationClient() {}

    /**
     * Asks the relay for {@code player}'s verdict in the background. {@code onVerdict} gets it when the
     * relay answers one; {@code onMiss} runs when the relay cannot be reached or its answer does not parse.
     */
    public static void fetchStatus(UUID player, Consumer<LiveModerationLadder.Verdict> onVerdict, Runnable onMiss) {
        get(STATUS_PATH + "?player=" + player)
                .whenComplete((resp, err) -> {
                    LiveModerationLadder.Verdict v = null;
                    if (err != null) {
                        LOGGER.debug("[DungeonTrain] live moderation status unreachable: {}", err.toString());
                    } else if (resp.statusCode() / 100 == 2) {
                        v = LiveModerationLadder.parse(resp.body());
                    }
                    if (v != null) onVerdict.accept(v);
                    else onMiss.run();
                });
    }

    /** A GET of the relay's {@code pathAndQuery}, answered in the background. */
    public static CompletableFuture<HttpResponse<String>> get(String pathAndQuery) {
        HttpRequest request = HttpRequest.newBuilder(URI.create(DungeonTrain.relayBaseUrl() + pathAndQuery))
                .timeout(Duration.ofSeconds(15))
                .GET()
                .build();
        return HTTP.sendAsync(request, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
    }

    /** The body of a strike: who, where it came from, the matched terms and the raw text. */
    public static String strikeBody(UUID player, String name, String source, List<String> hits, String text) {
        JsonObject o = new JsonObject();
        o.addProperty("player", player.toString());
        o.addProperty("name", name);
        o.addProperty("source", source);
        JsonArray terms = new JsonArray();
        hits.forEach(terms::add);
        o.add("hits", terms);
        o.addProperty("text", text);
        return o.toString();
    }

    /** The body of an appeal: who, the evidence entry contested (when one is named) and the player's note. */
    public static String appealBody(UUID player, String name, @Nullable Long evidenceId, String note) {
        JsonObject o = new JsonObject();
        o.addProperty("player", player.toString());
        o.addProperty("name", name);
        if (evidenceId != null) o.addProperty("evidenceId", evidenceId);
        o.addProperty("note", note);
        return o.toString();
    }

    /** The player a queued body is about, or {@code null} when it names none. */
    @Nullable
    public static UUID playerOf(String requestBody) {
        try {
            return UUID.fromString(JsonParser.parseString(requestBody).getAsJsonObject().get("player").getAsString());
        } catch (Exception e) {
            return null;
        }
    }
}
