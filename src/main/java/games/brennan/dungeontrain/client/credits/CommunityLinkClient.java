package games.brennan.dungeontrain.client.credits;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import games.brennan.dungeontrain.DungeonTrain;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import org.jetbrains.annotations.Nullable;

/** Reads the player's linked community accounts from the relay. */
public final class CommunityLinkClient {

    private static final HttpClient HTTP = HttpClient.newHttpClient();

    /** The Discord link: whether there is one, and the Discord name. */
    public record Status(boolean linked, @Nullable String discordName) {}

    private CommunityLinkClient() {}

    /** The account linked for {@code service} ("discord", "twitch"), as the relay answers it. */
    static CompletableFuture<JsonObject> link(String service, UUID player) {
        HttpRequest request = HttpRequest.newBuilder(
                URI.create(DungeonTrain.relayBaseUrl() + "/community/" + service + "/" + player)).GET().build();
        return HTTP.sendAsync(request, HttpResponse.BodyHandlers.ofString())
                .thenApply(r -> r.statusCode() == 200 ? JsonParser.parseString(r.body()).getAsJsonObject() : new JsonObject());
    }

    /** The linked Twitch login, or null. */
    public static CompletableFuture<String> twitch(UUID player) {
        return link("twitch", player).thenApply(j -> j.has("login") ? j.get("login").getAsString() : null);
    }

    static CompletableFuture<Status> discord(UUID player) {
        return link("discord", player).thenApply(j -> new Status(j.has("name"), j.has("name") ? j.get("name").getAsString() : null));
    }
}
