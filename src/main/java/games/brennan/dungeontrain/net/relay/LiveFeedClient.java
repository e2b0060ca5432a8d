package games.brennan.dungeontrain.net.relay;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import games.brennan.dungeontrain.DungeonTrain;
import games.brennan.dungeontrain.discord.chat.ChatReaction;
import games.brennan.dungeontrain.discord.chat.ChatReactionEvent;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import org.jetbrains.annotations.Nullable;

/**
 * The relay's live-feed calls: the Live Chat room (its lines, death notices and commands), the
 * stream a client starts, and the server's close calls told to the stream and gift claims. Every call
 * answers a {@link Result} in the
 * background; a relay that can't be reached answers status 0.
 */
public final class LiveFeedClient {

    private static final HttpClient HTTP = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();

    /** The stream channel: the released live feed, or the developer's. */
    public enum Channel { LIVE, DEV }

    /** The kinds of moment a streamer's play shares. */
    public enum MomentKind { ADVANCEMENT, BOOK }

    /** Where a chat line was written. */
    public enum Source { TWITCH, GAME, DISCORD, WEB, OTHER }

    /** How a game line was heard: through the Live Eye or a worn TV. */
    public enum Via { EYE, TV }

    /** A death in the room: who died and the death message as component JSON. */
    public record Death(String name, @Nullable String message) {}

    /**
     * One Live Chat line. {@code uuid} is the author's undashed UUID for game lines, {@code tr} its
     * translations by game language code, {@code reactions} the reactions it carries now and
     * {@code event} the reaction that changed them (a reaction update repeats its line's seq).
     */
    public record ChatLine(long seq, String author, @Nullable String uuid, String content, Source source, Via via,
            boolean fromGame, @Nullable String moment, @Nullable Death death, Map<String, String> tr,
            List<ChatReaction> reactions, @Nullable ChatReactionEvent event) {}

    /** A viewer the streamer may gift: one who joined the stream, or one with a close call. */
    public record GiftJoin(String joinId, String name, boolean closeCall) {}

    /** A Live Eye offered to this player by the streamer {@code from}; {@code all} when offered to every viewer. */
    public record GiftOffer(String giftId, String from, boolean all) {}

    /** One poll of the room: its lines after the cursor and the page's sequence. */
    public record Page(long seq, List<ChatLine> lines) {}

    /** A relay answer: its status and JSON body ({@code ok} for a 2xx). */
    public record Result(int status, JsonObject body) {
        public boolean ok() {
            return status / 100 == 2;
        }

        /** A top-level field as text, "" when absent. */
        public String str(String key) {
            JsonElement e = body.get(key);
            return e == null || e.isJsonNull() ? "" : e.getAsString();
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
        return post(base, "/live/close-call", body);
    }

    /** Claims a viewer's gift for {@code player}; the answer names the giver as {@code from}. */
    public static CompletableFuture<Result> giftClaim(String base, String giftId, UUID player) {
        JsonObject body = new JsonObject();
        body.addProperty("gift", giftId);
        body.addProperty("player", player.toString());
        return post(base, "/live/gift/claim", body);
    }

    /** The viewers of the stream of {@code token}, for gifting. */
    public static CompletableFuture<Result> giftViewers(String base, String token) {
        return get(base, "/live/gift/viewers?token=" + enc(token));
    }

    /** The names a {@link #giftViewers} answer lists. */
    public static List<String> parseGiftViewers(Result r) {
        List<String> names = new ArrayList<>();
        if (r.body().get("viewers") instanceof JsonArray a) a.forEach(e -> names.add(e.getAsString()));
        return names;
    }

    /** The streamer gifts the viewer of a join prompt. */
    public static CompletableFuture<Result> gift(String base, String token, String joinId) {
        JsonObject o = new JsonObject();
        o.addProperty("token", token);
        o.addProperty("join", joinId);
        return post(base, "/live/gift", o);
    }

    /** The streamer offers a Live Eye to the watching viewer {@code name}. */
    public static CompletableFuture<Result> giftOffer(String base, String token, String name) {
        JsonObject o = new JsonObject();
        o.addProperty("token", token);
        o.addProperty("name", name);
        return post(base, "/live/gift/offer", o);
    }

    /** The streamer offers one Live Eye to every watching viewer; the answer's {@code count} says how many. */
    public static CompletableFuture<Result> giftOfferAll(String base, String token) {
        JsonObject o = new JsonObject();
        o.addProperty("token", token);
        return post(base, "/live/gift/offer-all", o);
    }

    /** The gift offers a {@link #chat} poll carries for the polling player. */
    public static List<GiftOffer> giftOffers(Result r) {
        List<GiftOffer> offers = new ArrayList<>();
        if (r.body().get("offers") instanceof JsonArray a) a.forEach(e -> {
            JsonObject o = e.getAsJsonObject();
            offers.add(new GiftOffer(s(o, "gift"), s(o, "from"), o.has("all") && o.get("all").getAsBoolean()));
        });
        return offers;
    }

    /** The viewers a {@link #chat} poll of the streamer's own room says joined. */
    public static List<GiftJoin> giftJoins(Result r) {
        List<GiftJoin> joins = new ArrayList<>();
        if (r.body().get("joins") instanceof JsonArray a) a.forEach(e -> {
            JsonObject o = e.getAsJsonObject();
            joins.add(new GiftJoin(s(o, "join"), s(o, "name"), o.has("closeCall") && o.get("closeCall").getAsBoolean()));
        });
        return joins;
    }

    /** Starts this client's stream; the answer holds its {@code token} and {@code stream} number. */
    public static CompletableFuture<Result> streamStart(String base, UUID player, String name) {
        JsonObject o = new JsonObject();
        o.addProperty("uuid", player.toString());
        o.addProperty("name", name);
        return post(base, "/live/stream/start", o);
    }

    /** Ends the stream of {@code token}. */
    public static CompletableFuture<Result> streamStop(String base, String token) {
        JsonObject o = new JsonObject();
        o.addProperty("token", token);
        return post(base, "/live/stream/stop", o);
    }

    /** Uploads a file of the HLS stream {@code stream} of {@code token}: a segment, or the playlist of the uploaded ones. */
    public static CompletableFuture<Result> streamFile(String base, String token, int stream, String name, byte[] data) {
        return send(HttpRequest.newBuilder(URI.create(base + "/live/hls/" + stream + "/" + enc(name) + "?token=" + enc(token)))
                .POST(HttpRequest.BodyPublishers.ofByteArray(data)));
    }

    /** Which streams are live: {@code streams} lists each one's number and streamer. */
    public static CompletableFuture<Result> status(String base) {
        return get(base, "/live/status");
    }

    /** One poll of {@code room} after {@code cursor} for the player {@code name}, who is in that room. */
    public static CompletableFuture<Result> chat(String base, int room, long cursor, String name) {
        return get(base, "/live/chat?room=" + room + "&after=" + cursor + "&name=" + enc(name));
    }

    /** Says {@code text} in {@code room} as the player; the answer's {@code seq} is the line's. */
    public static CompletableFuture<Result> chatSend(String base, int room, String name, UUID player, String text, Via via) {
        JsonObject o = new JsonObject();
        o.addProperty("room", room);
        o.addProperty("author", name);
        o.addProperty("uuid", player.toString().replace("-", ""));
        o.addProperty("content", text);
        o.addProperty("source", "game");
        o.addProperty("via", via.name().toLowerCase(Locale.ROOT));
        return post(base, "/live/chat/send", o);
    }

    /** Posts a death notice to {@code room}: the English text and the message as component JSON. */
    public static CompletableFuture<Result> chatDied(String base, UUID player, String name, String text,
            @Nullable JsonObject message, int room) {
        JsonObject o = new JsonObject();
        o.addProperty("uuid", player.toString());
        o.addProperty("name", name);
        o.addProperty("text", text);
        if (message != null) o.addProperty("message", message.toString());
        o.addProperty("room", room);
        return post(base, "/live/chat/died", o);
    }

    /** Runs a slash command in {@code room} for {@code name}; the room answers with a line. */
    public static CompletableFuture<Result> chatCommand(String base, int room, String name, String command) {
        JsonObject o = new JsonObject();
        o.addProperty("room", room);
        o.addProperty("name", name);
        o.addProperty("command", command);
        return post(base, "/live/chat/command", o);
    }

    /** Posts a moment of the streamer's play to the room of the stream of {@code token}, as the streamer's line. */
    public static CompletableFuture<Result> moment(String base, String token, MomentKind kind, String title, String excerpt,
            @Nullable byte[] png) {
        JsonObject o = new JsonObject();
        o.addProperty("token", token);
        o.addProperty("kind", kind.name().toLowerCase(Locale.ROOT));
        o.addProperty("title", title);
        o.addProperty("excerpt", excerpt);
        if (png != null) o.addProperty("png", Base64.getEncoder().encodeToString(png));
        return post(base, "/live/moment", o);
    }

    /** Reads a {@link #chat} answer. */
    public static Page parsePage(Result r) {
        JsonObject b = r.body();
        List<ChatLine> lines = new ArrayList<>();
        if (b.get("lines") instanceof JsonArray a) a.forEach(e -> lines.add(line(e.getAsJsonObject())));
        return new Page(b.has("seq") ? b.get("seq").getAsLong() : -1, lines);
    }

    private static ChatLine line(JsonObject o) {
        Death death = null;
        if (o.get("death") instanceof JsonObject d) death = new Death(s(d, "name"), d.has("message") ? s(d, "message") : null);
        Map<String, String> tr = new HashMap<>();
        if (o.get("tr") instanceof JsonObject t) t.entrySet().forEach(e -> tr.put(e.getKey(), e.getValue().getAsString()));
        List<ChatReaction> reactions = new ArrayList<>();
        if (o.get("reactions") instanceof JsonArray a) a.forEach(e -> {
            JsonObject x = e.getAsJsonObject();
            List<String> users = new ArrayList<>();
            x.getAsJsonArray("users").forEach(u -> users.add(u.getAsString()));
            reactions.add(new ChatReaction(s(x, "name"), s(x, "id"), x.get("count").getAsInt(), users));
        });
        ChatReactionEvent event = o.get("event") instanceof JsonObject ev
                ? new ChatReactionEvent(ev.get("add").getAsBoolean(), s(ev, "name"), s(ev, "id"), s(ev, "user")) : null;
        return new ChatLine(o.get("seq").getAsLong(), s(o, "author"), o.has("uuid") ? s(o, "uuid") : null, s(o, "content"),
                source(s(o, "source")),
                "eye".equalsIgnoreCase(s(o, "via")) ? Via.EYE : Via.TV,
                "game".equalsIgnoreCase(s(o, "source")), o.has("moment") ? s(o, "moment") : null, death, tr, reactions, event);
    }

    /** A line's source by its name; one this client doesn't know is {@link Source#OTHER}. */
    static Source source(String name) {
        for (Source source : Source.values()) if (source.name().equalsIgnoreCase(name)) return source;
        return Source.OTHER;
    }

    private static String s(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    private static CompletableFuture<Result> get(String base, String pathAndQuery) {
        return send(HttpRequest.newBuilder(URI.create(base + pathAndQuery)).GET());
    }

    private static CompletableFuture<Result> post(String base, String path, JsonObject body) {
        return send(HttpRequest.newBuilder(URI.create(base + path)).header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(body.toString(), StandardCharsets.UTF_8)));
    }

    private static CompletableFuture<Result> send(HttpRequest.Builder request) {
        return HTTP.sendAsync(request.timeout(Duration.ofSeconds(15)).build(),
                        HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8))
                .thenApply(resp -> {
                    JsonObject body;
                    try {
                        body = JsonParser.parseString(resp.body()).getAsJsonObject();
                    } catch (RuntimeException e) {
                        body = new JsonObject();
                    }
                    return new Result(resp.statusCode(), body);
                })
                .exceptionally(e -> new Result(0, new JsonObject()));
    }
}
