package games.brennan.dungeontrain.client.live.life;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

/**
 * The visible reward board, parsed from the service's JSON body, plus the open
 * reward ids and the stream delay that come with it.
 */
public record LiveRewards(List<Reward> rewards) {

    public static final String QUICKER_STREAMS = "quicker_streams";
    public static final String TWO_STREAMS = "two_streams";
    public static final String VOICE_ON_STREAM = "voice_on_stream";
    public static final String HD_STREAMS = "hd_streams";
    public static final String REPLAYS_KEPT = "replays_kept";
    public static final String LIVE_TRANSLATION = "live_translation";

    public static final LiveRewards NONE = new LiveRewards(List.of());

    private static volatile LiveRewards latest = NONE;

    /** Editor preview: when non-null, {@link #latest()} returns this instead of the live board. */
    @Nullable private static volatile LiveRewards preview;

    /**
     * One reward on the board. {@code by} is who sent it; {@code queuedBy} lists the
     * senders of the gifts waiting in line behind it.
     */
    public record Reward(String id, long activeUntilMs, String by, List<String> queuedBy) {
        public Reward {
            by = by == null ? "" : by;
            queuedBy = List.copyOf(queuedBy == null ? List.of() : queuedBy);
        }
    }

    public LiveRewards {
        rewards = List.copyOf(rewards == null ? List.of() : rewards);
    }

    /** The board gameplay reads right now — the preview while the editor has
     *  one set, the live board otherwise. */
    public static LiveRewards latest() { LiveRewards p = preview; return p != null ? p : latest; }

    /** Stores one body's board, its stream delay (if valid) and its open reward ids. */
    public static void remember(String body) {
        latest = parseBody(body);
        StreamDelay d = StreamDelay.parseBody(body);
        if (d != null) streamDelay = d;
        openIds = parseOpen(body);
    }

    /** The reward ids currently open, from the last remembered body; empty until one arrives. */
    private static volatile Set<String> openIds = Set.of();

    public static boolean open(String id) { return openIds.contains(id); }

    /** {@code rewardsOpen} as a set; anything malformed reads as empty. */
    static Set<String> parseOpen(String body) {
        try {
            com.google.gson.JsonElement root = com.google.gson.JsonParser.parseString(body);
            if (!root.isJsonObject()) return Set.of();
            JsonObject o = root.getAsJsonObject();
            if (!o.has("rewardsOpen") || !o.get("rewardsOpen").isJsonArray()) return Set.of();
            Set<String> out = new java.util.HashSet<>();
            for (com.google.gson.JsonElement e : o.getAsJsonArray("rewardsOpen"))
                if (e.isJsonPrimitive()) out.add(e.getAsString());
            return Set.copyOf(out);
        } catch (RuntimeException e) {
            return Set.of();
        }
    }

    /** {@code streamDelay.normal}/{@code quick} seconds — the service chooses; the mod obeys. */
    public record StreamDelay(int normal, int quick) {
        public static final StreamDelay DEFAULT_DELAY = new StreamDelay(30, 6);

        @Nullable
        static StreamDelay parseBody(String body) {
            try {
                com.google.gson.JsonElement root = com.google.gson.JsonParser.parseString(body);
                if (!root.isJsonObject()) return null;
                JsonObject o = root.getAsJsonObject();
                if (!o.has("streamDelay") || !o.get("streamDelay").isJsonObject()) return null;
                JsonObject d = o.getAsJsonObject("streamDelay");
                int normal = d.has("normal") && d.get("normal").isJsonPrimitive()
                        ? d.get("normal").getAsInt() : 0;
                int quick = d.has("quick") && d.get("quick").isJsonPrimitive()
                        ? d.get("quick").getAsInt() : 0;
                if (normal <= 0 || quick <= 0 || quick > normal || normal > 600) return null;
                return new StreamDelay(normal, quick);
            } catch (RuntimeException e) {
                return null;
            }
        }
    }

    private static volatile StreamDelay streamDelay = StreamDelay.DEFAULT_DELAY;

    /** The current delay — the last valid one received, or {@link StreamDelay#DEFAULT_DELAY}. */
    public static StreamDelay streamDelay() { return streamDelay; }

    /** Arm (or clear) the editor preview — see {@link #preview}. */
    public static void preview(@Nullable LiveRewards rewards) { preview = rewards; }

    @Nullable
    public Reward find(String id) {
        for (Reward r : rewards) if (r.id().equals(id)) return r;
        return null;
    }

    /**
     * Whether the reward's {@code activeUntilMs} lies after {@code now}. A zero/missing
     * {@code activeUntilMs} is never active.
     */
    public boolean active(String id, long now) {
        Reward r = find(id);
        return r != null && r.activeUntilMs() > now;
    }

    /** Parses the whole body; anything that is not a JSON object reads as {@link #NONE}. */
    static LiveRewards parseBody(String body) {
        try {
            com.google.gson.JsonElement root = com.google.gson.JsonParser.parseString(body);
            return root.isJsonObject() ? parse(root.getAsJsonObject()) : NONE;
        } catch (RuntimeException e) {
            return NONE;
        }
    }

    static LiveRewards parse(JsonObject summary) {
        if (summary == null || !summary.has("rewards") || !summary.get("rewards").isJsonArray())
            return NONE;
        List<Reward> out = new java.util.ArrayList<>();
        for (com.google.gson.JsonElement e : summary.getAsJsonArray("rewards")) {
            if (!e.isJsonObject()) continue;     // skip the malformed, keep the rest
            JsonObject o = e.getAsJsonObject();
            String id = str(o, "id");
            if (id.isEmpty()) continue;
            List<String> queued = new java.util.ArrayList<>();
            if (o.has("queued") && o.get("queued").isJsonArray())
                for (com.google.gson.JsonElement q : o.getAsJsonArray("queued")) {
                    if (q.isJsonPrimitive()) queued.add(q.getAsString());
                    else if (q.isJsonObject()) queued.add(str(q.getAsJsonObject(), "by"));
                }
            out.add(new Reward(id, timeOf(o.get("activeUntil")), str(o, "by"), queued));
        }
        return new LiveRewards(out);
    }

    private static String str(JsonObject o, String key) {
        try { return o.has(key) && o.get(key).isJsonPrimitive()
                ? o.get(key).getAsString().trim() : ""; }
        catch (RuntimeException e) { return ""; }
    }

    /** {@code activeUntil} in epoch millis, or 0 when unknown. Accepts a number of epoch
     *  millis, an ISO instant, or a bare ISO date — read as the END of that UTC day.
     */
    static long timeOf(@Nullable com.google.gson.JsonElement v) {
        if (v == null || v.isJsonNull() || !v.isJsonPrimitive()) return 0L;
        try {
            if (v.getAsJsonPrimitive().isNumber())
                return Math.max(0L, v.getAsLong());
            String s = v.getAsString().trim();
            if (s.isEmpty()) return 0L;
            if (s.length() == 10)
                return java.time.LocalDate.parse(s)
                        .plusDays(1).atStartOfDay(java.time.ZoneOffset.UTC)
                        .toInstant().toEpochMilli() - 1L;
            return java.time.Instant.parse(s).toEpochMilli();
        } catch (RuntimeException e) {
            return 0L;
        }
    }
}
