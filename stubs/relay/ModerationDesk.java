// Stand-in for the relay's live-moderation desk: word list, strikes and their evidence, verdicts and appeals, kept in memory.
package relay;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class ModerationDesk {
    /** The desk's own short word list, served to the mod at server start. */
    static final List<String> WORDS = List.of("heck", "frick", "darn");
    /** The ladder that goes with the list: warnings, then a removal, then mutes, then a ban. */
    static final int REMOVE_AT_STRIKE = 2;
    static final int WARNINGS_BEFORE_REMOVAL = REMOVE_AT_STRIKE - 1;
    static final int BAN_AT_STRIKE = 4;
    static final long MUTE_SEC = 3600L;
    static final long BAN_SEC = 86_400L;
    private static final int EVIDENCE_SHOWN = 50;

    /** One strike as the relay keeps it: the evidence id, where it came from, the raw text and the matched terms. */
    public record Strike(long id, String source, String text, List<String> terms) {}

    /** One appeal: the evidence id it names (or null), the player's note, and whether it still waits. */
    public record Appeal(Long evidenceId, String note, boolean pending) {}

    private static final class Record {
        final List<Strike> strikes = new ArrayList<>();
        final List<Appeal> appeals = new ArrayList<>();
        int removals;
        long mutedUntilMs;
        long bannedUntilMs;
    }

    private final Map<UUID, Record> records = new HashMap<>();
    private long nextEvidenceId = 1;

    void mount(HttpServer http) {
        http.createContext("/live/moderation/words", ex -> reply(ex, 200, words()));
        http.createContext("/live/moderation/status", ex -> {
            UUID player = playerParam(ex.getRequestURI().getRawQuery());
            if (player == null) reply(ex, 400, error("bad_request"));
            else reply(ex, 200, status(player));
        });
        http.createContext("/live/moderation/strike", ex -> post(ex, body ->
            new Object[] {200, strike(uuid(body), str(body, "name"), str(body, "source"), strings(body.get("hits")), str(body, "text"))}));
        http.createContext("/live/moderation/appeal", ex -> post(ex, body -> {
            Long target = body.has("evidenceId") && !body.get("evidenceId").isJsonNull() ? body.get("evidenceId").getAsLong() : null;
            return appeal(uuid(body), target, str(body, "note"));
        }));
    }

    /** The word list and its ladder. */
    public JsonObject words() {
        JsonObject out = new JsonObject();
        out.addProperty("ok", true);
        JsonArray words = new JsonArray();
        WORDS.forEach(words::add);
        out.add("words", words);
        JsonObject ladder = new JsonObject();
        ladder.addProperty("warningsBeforeRemoval", WARNINGS_BEFORE_REMOVAL);
        ladder.addProperty("removeAtStrike", REMOVE_AT_STRIKE);
        ladder.addProperty("banAtStrike", BAN_AT_STRIKE);
        out.add("ladder", ladder);
        return out;
    }

    /** The player's verdict as it stands, with no new action. */
    public synchronized JsonObject status(UUID player) {
        return verdict(record(player), "none", false);
    }

    /** Counts a strike and answers the verdict with the rung it reached. */
    public synchronized JsonObject strike(UUID player, String name, String source, List<String> hits, String text) {
        Record r = record(player);
        r.strikes.add(new Strike(nextEvidenceId++, source, text, List.copyOf(hits)));
        int n = r.strikes.size();
        long now = System.currentTimeMillis();
        String action;
        if (n < REMOVE_AT_STRIKE) {
            action = "warn";
        } else if (n == REMOVE_AT_STRIKE) {
            action = "remove";
            r.removals++;
        } else if (n < BAN_AT_STRIKE) {
            action = "mute";
            r.mutedUntilMs = now + MUTE_SEC * 1000L;
        } else {
            action = "ban";
            r.bannedUntilMs = now + BAN_SEC * 1000L;
        }
        return verdict(r, action, action.equals("mute"));
    }

    /** Files an appeal: {status, body}. Only a muted or banned player may appeal, one appeal waiting at a time. */
    public synchronized Object[] appeal(UUID player, Long evidenceId, String note) {
        Record r = record(player);
        long now = System.currentTimeMillis();
        if (now >= r.mutedUntilMs && now >= r.bannedUntilMs) return new Object[] {409, error("not_banned")};
        if (evidenceId != null && r.strikes.stream().noneMatch(s -> s.id() == evidenceId)) {
            return new Object[] {404, error("no_such_evidence")};
        }
        if (r.appeals.stream().anyMatch(Appeal::pending)) return new Object[] {409, error("appeal_pending")};
        r.appeals.add(new Appeal(evidenceId, note, true));
        JsonObject out = new JsonObject();
        out.addProperty("ok", true);
        out.addProperty("appeal", r.appeals.size());
        return new Object[] {200, out};
    }

    /** The strikes the relay holds for a player. */
    public synchronized List<Strike> strikes(UUID player) {
        return List.copyOf(record(player).strikes);
    }

    /** The appeals the relay holds for a player. */
    public synchronized List<Appeal> appeals(UUID player) {
        return List.copyOf(record(player).appeals);
    }

    private Record record(UUID player) {
        return records.computeIfAbsent(player, k -> new Record());
    }

    private static JsonObject verdict(Record r, String action, boolean endStream) {
        long now = System.currentTimeMillis();
        JsonObject out = new JsonObject();
        out.addProperty("ok", true);
        out.addProperty("strikes", r.strikes.size());
        out.addProperty("removals", r.removals);
        out.addProperty("action", action);
        boolean banned = now < r.bannedUntilMs;
        out.addProperty("banned", banned);
        out.addProperty("permanent", false);
        out.addProperty("remainingSec", banned ? (r.bannedUntilMs - now) / 1000L : 0L);
        boolean muted = now < r.mutedUntilMs;
        out.addProperty("muted", muted);
        out.addProperty("mutePermanent", false);
        out.addProperty("muteRemainingSec", muted ? (r.mutedUntilMs - now) / 1000L : 0L);
        out.addProperty("endStream", endStream);
        JsonArray evidence = new JsonArray();
        for (Strike s : r.strikes.subList(Math.max(0, r.strikes.size() - EVIDENCE_SHOWN), r.strikes.size())) {
            JsonObject e = new JsonObject();
            e.addProperty("id", s.id());
            e.addProperty("text", s.text());
            JsonArray terms = new JsonArray();
            s.terms().forEach(terms::add);
            e.add("terms", terms);
            evidence.add(e);
        }
        out.add("evidence", evidence);
        return out;
    }

    interface PostHandler {
        Object[] handle(JsonObject body);
    }

    /** A POST with a JSON body; a malformed one is answered 400. */
    static void post(HttpExchange ex, PostHandler handler) throws IOException {
        if (!ex.getRequestMethod().equals("POST")) {
            reply(ex, 405, error("method_not_allowed"));
            return;
        }
        Object[] answer;
        try {
            JsonObject body = JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            answer = handler.handle(body);
        } catch (RuntimeException e) {
            answer = new Object[] {400, error("bad_request")};
        }
        reply(ex, (Integer) answer[0], (JsonObject) answer[1]);
    }

    private static UUID uuid(JsonObject body) {
        return UUID.fromString(body.get("player").getAsString());
    }

    private static String str(JsonObject body, String key) {
        return body.has(key) && !body.get(key).isJsonNull() ? body.get(key).getAsString() : "";
    }

    private static List<String> strings(JsonElement array) {
        List<String> out = new ArrayList<>();
        if (array != null && array.isJsonArray()) array.getAsJsonArray().forEach(e -> out.add(e.getAsString()));
        return out;
    }

    static UUID playerParam(String query) {
        if (query == null) return null;
        for (String pair : query.split("&")) {
            if (pair.startsWith("player=")) {
                try {
                    return UUID.fromString(pair.substring("player=".length()));
                } catch (IllegalArgumentException e) {
                    return null;
                }
            }
        }
        return null;
    }

    static JsonObject error(String code) {
        JsonObject out = new JsonObject();
        out.addProperty("ok", false);
        out.addProperty("error", code);
        return out;
    }

    static void reply(HttpExchange ex, int status, JsonObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        // One request a connection: a client never reuses one the relay is closing.
        ex.getResponseHeaders().set("Connection", "close");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
