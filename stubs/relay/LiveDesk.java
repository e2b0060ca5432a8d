// Stand-in for the relay's live side: the streams and their tokens, each stream's chat room (lines, deaths,
// reactions, the streamer's moments), the viewers who watch and the Live Eyes offered to them, kept in memory; it keeps each stream's HLS segments and playlist and serves them,
// answers the community account links, and serves the ffmpeg archive the installer's mirror setting points at.
package relay;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class LiveDesk {
    /** The English suffix the room puts on a death line. */
    static final String DEATH_SUFFIX = " while watching the stream";
    private static final Pattern CUSTOM_EMOJI = Pattern.compile("<a?:\\w+:(\\d+)>");

    /** A live stream: its token, number (1 or 2), streamer and viewers. */
    private static final class Stream {
        final String token = UUID.randomUUID().toString();
        final int number;
        final String name;
        final long startedMs = System.currentTimeMillis();
        final Set<String> viewers = new LinkedHashSet<>();
        /** Each viewer's offered gift, the gift offered to all, and the viewers' joins (for the streamer's prompts). */
        final Map<String, String> offered = new HashMap<>();
        String allGift;
        final List<Join> joins = new ArrayList<>();

        Stream(int number, String name) {
            this.number = number;
            this.name = name;
        }
    }

    /** A viewer who began watching, told to the streamer's next poll. */
    private record Join(long counter, String id, String name) {}

    /** A room's log: each entry (a line, or a reaction update repeating its line's seq) after the entry counter. */
    private record Entry(long counter, JsonObject line) {}

    private final Map<Integer, Stream> streams = new HashMap<>();
    private final Map<Integer, List<Entry>> rooms = new HashMap<>();
    private final Map<Long, JsonObject> lines = new HashMap<>();
    private final Set<String> emoji = new LinkedHashSet<>();
    private long counter;
    /** Where a gift is kept until a player claims it. */
    private final LiveFeedDesk gifts;
    /** Each live stream's HLS files (its segments and playlist) by name. */
    private final Map<Integer, Map<String, byte[]>> hls = new ConcurrentHashMap<>();
    /** How long each upload of stream video is held up; only a test sets it, to saturate the uploads. */
    public volatile long uploadDelayMs;
    private final Map<String, String> links = new ConcurrentHashMap<>();
    /** The ffmpeg archive: two scripts that run the machine's own ffmpeg and ffprobe. */
    private final byte[] ffmpegZip = zip();

    LiveDesk(LiveFeedDesk gifts) {
        this.gifts = gifts;
    }

    void mount(HttpServer http) {
        http.createContext("/live/gift/viewers", ex -> {
            Object[] viewers = viewers(query(ex).getOrDefault("token", ""));
            reply(ex, (Integer) viewers[0], (JsonObject) viewers[1]);
        });
        http.createContext("/live/gift/offer-all", ex -> post(ex, b -> offerAll(str(b, "token"))));
        http.createContext("/live/gift/offer", ex -> post(ex, b -> offer(str(b, "token"), str(b, "name"))));
        http.createContext("/live/gift", ex -> post(ex, b -> giftJoin(str(b, "token"), str(b, "join"))));
        http.createContext("/live/stream/start", ex -> post(ex, b -> start(str(b, "name"))));
        http.createContext("/live/stream/stop", ex -> post(ex, b -> {
            stop(str(b, "token"));
            return ok(new JsonObject());
        }));
        http.createContext("/live/status", ex -> reply(ex, 200, status()));
        http.createContext("/live/chat/send", ex -> post(ex, b -> {
            JsonObject tr = b.get("tr") instanceof JsonObject t ? t : new JsonObject();
            return ok(seq(say(b.get("room").getAsInt(), str(b, "author"), b.has("uuid") ? str(b, "uuid") : null,
                str(b, "source"), str(b, "via"), str(b, "content"), tr)));
        }));
        http.createContext("/live/chat/died", ex -> post(ex, b -> died(b.get("room").getAsInt(), str(b, "name"),
            str(b, "text"), b.has("message") ? str(b, "message") : null)));
        http.createContext("/live/chat/command", ex -> post(ex, b -> ok(seq(command(b.get("room").getAsInt(), str(b, "command"))))));
        http.createContext("/live/chat/react", ex -> post(ex, b -> react(b.get("room").getAsInt(), b.get("seq").getAsLong(),
            str(b, "name"), str(b, "id"), str(b, "user"), !b.has("add") || b.get("add").getAsBoolean())
            ? ok(new JsonObject()) : new Object[] {404, error("no_line")}));
        http.createContext("/live/moment", ex -> post(ex, b -> moment(str(b, "token"), b)));
        http.createContext("/live/chat", ex -> {
            Map<String, String> q = query(ex);
            reply(ex, 200, poll(Integer.parseInt(q.get("room")), Long.parseLong(q.get("after")), q.getOrDefault("name", "")));
        });
        http.createContext("/live/emoji/", ex -> {
            String id = ex.getRequestURI().getPath().substring("/live/emoji/".length());
            boolean known;
            synchronized (this) {
                known = emoji.contains(id);
            }
            reply(ex, known ? 200 : 404, new JsonObject());
        });
        http.createContext("/live/hls/", ex -> {
            String[] path = ex.getRequestURI().getPath().split("/");
            Stream stream;
            synchronized (this) {
                stream = streams.get(Integer.parseInt(path[3]));
            }
            Map<String, byte[]> files = stream == null ? null : hls.computeIfAbsent(stream.number, k -> new ConcurrentHashMap<>());
            if (!ex.getRequestMethod().equals("POST")) {
                byte[] file = files == null ? null : files.get(path[4]);
                send(ex, file == null ? 404 : 200, file == null ? new byte[0] : file);
            } else if (stream == null || !stream.token.equals(query(ex).get("token"))) {
                send(ex, 403, new byte[0]);
            } else {
                byte[] data = ex.getRequestBody().readAllBytes();
                try {
                    Thread.sleep(uploadDelayMs);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                files.put(path[4], data);
                send(ex, 200, new byte[0]);
            }
        });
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
    public void link(String service, UUID player, String name) {
        links.put(service + "/" + player, name);
    }

    /** Starts a stream on the first free number: {status, body}. */
    public synchronized Object[] start(String name) {
        for (int n = 1; n <= 2; n++) {
            if (streams.containsKey(n)) continue;
            Stream s = new Stream(n, name);
            streams.put(n, s);
            JsonObject out = new JsonObject();
            out.addProperty("token", s.token);
            out.addProperty("stream", n);
            return ok(out);
        }
        return new Object[] {409, error("no_free_stream")};
    }

    /** Ends the stream of {@code token}. */
    public synchronized void stop(String token) {
        Stream s = byToken(token);
        if (s == null) return;
        streams.remove(s.number);
        hls.remove(s.number);
    }

    /** Which streams are live, and who streams each. */
    public synchronized JsonObject status() {
        JsonObject out = new JsonObject();
        JsonArray live = new JsonArray();
        streams.values().forEach(s -> {
            JsonObject o = new JsonObject();
            o.addProperty("stream", s.number);
            o.addProperty("name", s.name);
            live.add(o);
        });
        out.add("streams", live);
        return out;
    }

    /** A line said in {@code room} (from the game, Discord, Twitch or the website); returns its seq. */
    public synchronized long say(int room, String author, String uuid, String source, String via, String content, JsonObject tr) {
        JsonObject line = new JsonObject();
        line.addProperty("author", author);
        if (uuid != null) line.addProperty("uuid", uuid);
        line.addProperty("content", content);
        line.addProperty("source", source);
        line.addProperty("via", via);
        line.add("tr", tr);
        line.add("reactions", new JsonArray());
        Matcher m = CUSTOM_EMOJI.matcher(content);
        while (m.find()) emoji.add(m.group(1));
        return append(room, line);
    }

    /** A moment of a streamer's play (kind, title, excerpt, picture), said in their stream's room as their line carrying it. */
    private synchronized Object[] moment(String token, JsonObject b) {
        Stream s = byToken(token);
        if (s == null) return new Object[] {403, error("not_live")};
        String excerpt = str(b, "excerpt");
        long seq = say(s.number, s.name, null, "game", "eye", str(b, "title") + (excerpt.isEmpty() ? "" : ": " + excerpt), new JsonObject());
        lines.get(seq).addProperty("moment", str(b, "kind"));
        if (b.has("png")) lines.get(seq).addProperty("png", str(b, "png"));
        return ok(seq(seq));
    }

    /** A reaction added to (or taken from) line {@code seq} by {@code user}; the room logs the update. False when there is no such line. */
    public synchronized boolean react(int room, long seq, String name, String id, String user, boolean add) {
        JsonObject line = lines.get(seq);
        if (line == null) return false;
        JsonArray reactions = line.getAsJsonArray("reactions");
        JsonObject chip = null;
        for (var r : reactions) if (r.getAsJsonObject().get("name").getAsString().equals(name)) chip = r.getAsJsonObject();
        if (chip == null) {
            chip = new JsonObject();
            chip.addProperty("name", name);
            chip.addProperty("id", id);
            chip.addProperty("count", 0);
            chip.add("users", new JsonArray());
            reactions.add(chip);
        }
        chip.addProperty("count", chip.get("count").getAsInt() + (add ? 1 : -1));
        if (add) chip.getAsJsonArray("users").add(user);
        else chip.getAsJsonArray("users").remove(new com.google.gson.JsonPrimitive(user));
        if (!id.isEmpty()) emoji.add(id);
        JsonObject update = line.deepCopy();
        JsonObject event = new JsonObject();
        event.addProperty("add", add);
        event.addProperty("name", name);
        event.addProperty("id", id);
        event.addProperty("user", user);
        update.add("event", event);
        rooms.computeIfAbsent(room, k -> new ArrayList<>()).add(new Entry(++counter, update));
        return true;
    }

    private synchronized Object[] died(int room, String name, String text, String message) {
        if (!streams.containsKey(room)) return new Object[] {404, error("not_live")};
        JsonObject line = new JsonObject();
        line.addProperty("author", name);
        line.addProperty("content", text + DEATH_SUFFIX);
        line.addProperty("source", "game");
        line.addProperty("via", "tv");
        JsonObject death = new JsonObject();
        death.addProperty("name", name);
        if (message != null) death.addProperty("message", message);
        line.add("death", death);
        return ok(seq(append(room, line)));
    }

    /** The room's answer to a command, said as a line from the relay. */
    private synchronized long command(int room, String command) {
        Stream s = streams.get(room);
        String answer;
        if (command.equals("/streamer") || command.equals("/streamer -more")) {
            answer = s == null ? "Nobody is streaming on stream " + room
                : s.name + " is streaming on stream " + room;
            if (s != null && command.endsWith("-more")) {
                answer += ", live for " + (System.currentTimeMillis() - s.startedMs) / 60_000L + " min with "
                    + s.viewers.size() + " watching";
            }
        } else {
            answer = "Unknown command: " + command;
        }
        return say(room, "Relay", null, "other", "tv", answer, new JsonObject());
    }

    /**
     * One poll: the room's entries after {@code after} (none on the first poll, which only learns the
     * counter). A viewer's poll marks them watching the room's stream.
     */
    private synchronized JsonObject poll(int room, long after, String name) {
        JsonObject out = new JsonObject();
        out.addProperty("seq", counter);
        JsonArray page = new JsonArray();
        if (after >= 0) {
            for (Entry e : rooms.getOrDefault(room, List.of())) if (e.counter > after) page.add(e.line);
        }
        out.add("lines", page);
        Stream s = streams.get(room);
        if (s == null || name.isEmpty()) return out;
        if (name.equals(s.name)) {
            JsonArray joins = new JsonArray();
            for (Join j : s.joins) if (j.counter > after) joins.add(giftEntry("join", j.id, "name", j.name, false));
            out.add("joins", joins);
            return out;
        }
        if (s.viewers.add(name)) s.joins.add(new Join(++counter, UUID.randomUUID().toString(), name));
        JsonArray offers = new JsonArray();
        String mine = s.offered.get(name);
        if (mine != null && !gifts.claimed(mine)) offers.add(giftEntry("gift", mine, "from", s.name, false));
        if (s.allGift != null && !gifts.claimed(s.allGift)) offers.add(giftEntry("gift", s.allGift, "from", s.name, true));
        out.add("offers", offers);
        return out;
    }

    private static JsonObject giftEntry(String idKey, String id, String nameKey, String name, boolean flag) {
        JsonObject o = new JsonObject();
        o.addProperty(idKey, id);
        o.addProperty(nameKey, name);
        o.addProperty(idKey.equals("gift") ? "all" : "closeCall", flag);
        return o;
    }

    private Stream byToken(String token) {
        return streams.values().stream().filter(s -> s.token.equals(token)).findFirst().orElse(null);
    }

    private synchronized Object[] viewers(String token) {
        Stream s = byToken(token);
        if (s == null) return new Object[] {403, error("not_live")};
        JsonArray names = new JsonArray();
        s.viewers.forEach(names::add);
        JsonObject out = new JsonObject();
        out.add("viewers", names);
        return ok(out);
    }

    /** The streamer offers a Live Eye to one watching viewer, once. */
    private synchronized Object[] offer(String token, String name) {
        Stream s = byToken(token);
        if (s == null) return new Object[] {403, error("not_live")};
        if (!s.viewers.contains(name)) return new Object[] {404, error("not_watching")};
        String given = s.offered.get(name);
        if (given != null) return new Object[] {409, error(gifts.claimed(given) ? "already_given" : "already_offered")};
        s.offered.put(name, gifts.gift(s.name));
        JsonObject out = new JsonObject();
        out.addProperty("name", name);
        return ok(out);
    }

    /** The streamer gifts the viewer of a join prompt: an offer to that viewer. */
    private synchronized Object[] giftJoin(String token, String joinId) {
        Stream s = byToken(token);
        if (s == null) return new Object[] {403, error("not_live")};
        for (Join j : s.joins) if (j.id.equals(joinId)) return offer(token, j.name);
        return new Object[] {404, error("not_found")};
    }

    /** One Live Eye offered to every watching viewer: the first to claim it takes it. */
    private synchronized Object[] offerAll(String token) {
        Stream s = byToken(token);
        if (s == null) return new Object[] {403, error("not_live")};
        if (s.viewers.isEmpty()) return new Object[] {404, error("not_watching")};
        if (s.allGift != null && !gifts.claimed(s.allGift)) return new Object[] {409, error("already_offered")};
        s.allGift = gifts.gift(s.name);
        JsonObject out = new JsonObject();
        out.addProperty("count", s.viewers.size());
        return ok(out);
    }

    private long append(int room, JsonObject line) {
        long seq = ++counter;
        line.addProperty("seq", seq);
        lines.put(seq, line);
        rooms.computeIfAbsent(room, k -> new ArrayList<>()).add(new Entry(seq, line));
        return seq;
    }

    private static JsonObject seq(long seq) {
        JsonObject out = new JsonObject();
        out.addProperty("seq", seq);
        return out;
    }

    private static Object[] ok(JsonObject body) {
        body.addProperty("ok", true);
        return new Object[] {200, body};
    }

    private static JsonObject error(String code) {
        JsonObject out = new JsonObject();
        out.addProperty("ok", false);
        out.addProperty("error", code);
        return out;
    }

    private static String str(JsonObject body, String key) {
        return body.has(key) && !body.get(key).isJsonNull() ? body.get(key).getAsString() : "";
    }

    private static Map<String, String> query(HttpExchange ex) {
        Map<String, String> out = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw == null) return out;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) out.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return out;
    }

    private interface PostHandler {
        Object[] handle(JsonObject body);
    }

    private static void post(HttpExchange ex, PostHandler handler) throws IOException {
        JsonObject body = JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        Object[] result = handler.handle(body);
        reply(ex, (Integer) result[0], (JsonObject) result[1]);
    }

    private static void reply(HttpExchange ex, int status, JsonObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        // One request a connection: a client never reuses one the relay is closing.
        ex.getResponseHeaders().set("Connection", "close");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void send(HttpExchange ex, int status, byte[] body) throws IOException {
        // One request a connection: a client never reuses one the relay is closing.
        ex.getResponseHeaders().set("Connection", "close");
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
