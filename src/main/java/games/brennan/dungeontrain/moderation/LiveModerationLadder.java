package games.brennan.dungeontrain.moderation;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Parses the moderation-ladder response into a {@link Verdict}, and decides
 * locally whether an offense is a warning or a removal from the strike count.
 *
 * <p>Fails open: an unparseable response yields {@code null}.</p>
 */
public final class LiveModerationLadder {

    /** The actions the ladder can hand down. */
    public enum Action {
        /** Nothing to do. */
        NONE,
        WARN,
        MUTE,
        REMOVE,
        BAN
    }

    /**
     * One piece of evidence: its id, the text, and the matched terms.
     */
    public record Evidence(long id, String text, List<String> terms) {}

    /**
     * The verdict for one declaration. {@link #CLEAN} is the no-offense verdict
     * with zero strikes.
     */
    public record Verdict(int strikes, int removals, Action action, boolean banned,
                          boolean permanent, long remainingSec, List<Evidence> evidence,
                          boolean muted, boolean mutePermanent, long muteRemainingSec,
                          boolean endStream) {
        public static final Verdict CLEAN =
            new Verdict(0, 0, Action.NONE, false, false, 0L, List.of(), false, false, 0L, false);

        /**
         * Keeps an immutable copy of the evidence; {@code null} reads as empty.
         */
        public Verdict {
            evidence = evidence == null ? List.of() : List.copyOf(evidence);
        }

        /** Whether a stream declared at {@code receivedAtMs} may show now. */
        public boolean mayStream(long nowMs, long receivedAtMs) {
            if (!banned) return true;
            if (permanent) return false;
            return nowMs - receivedAtMs >= remainingSec * 1000L;
        }

        /**
         * Seconds of ban left for a verdict received at {@code receivedAtMs};
         * {@link Long#MAX_VALUE} when permanent, {@code 0} when not banned.
         */
        public long remainingAt(long nowMs, long receivedAtMs) {
            return left(banned, permanent, remainingSec, nowMs, receivedAtMs);
        }

        /** Whether chat from a player muted at {@code receivedAtMs} may be sent or shown now. */
        public boolean mayChat(long nowMs, long receivedAtMs) {
            return muteRemainingAt(nowMs, receivedAtMs) == 0;
        }

        /** Seconds of mute left, counted as in {@link #remainingAt}. */
        public long muteRemainingAt(long nowMs, long receivedAtMs) {
            return left(muted, mutePermanent, muteRemainingSec, nowMs, receivedAtMs);
        }

        private static long left(boolean on, boolean forever, long sec,
                                 long nowMs, long receivedAtMs) {
            if (!on) return 0L;
            if (forever) return Long.MAX_VALUE;
            return Math.max(0L, sec - (nowMs - receivedAtMs) / 1000L);
        }
    }

    private LiveModerationLadder() {}

    /**
     * Parse a ladder response body, or {@code null} when it does not read as
     * one (caller then fails open).
     */
    public static @Nullable Verdict parse(@Nullable String body) {
        if (body == null || body.isBlank()) return null;
        try {
            JsonElement root = JsonParser.parseString(body);
            if (!root.isJsonObject()) return null;
            JsonObject o = root.getAsJsonObject();
            if (!o.has("ok") || !o.get("ok").isJsonPrimitive() || !o.get("ok").getAsBoolean()) {
                return null;
            }
            int strikes = intOr(o, "strikes", -1);
            if (strikes < 0) return null;
            int removals = Math.max(0, intOr(o, "removals", 0));
            boolean banned = boolOr(o, "banned", false);
            boolean permanent = boolOr(o, "permanent", false);
            long remaining = Math.max(0L, longOr(o, "remainingSec", 0L));
            if (!banned) {
                // Ban details only count while banned.
                permanent = false;
                remaining = 0L;
            }
            boolean muted = boolOr(o, "muted", false);
            boolean mutePermanent = boolOr(o, "mutePermanent", false);
            long muteRemaining = Math.max(0L, longOr(o, "muteRemainingSec", 0L));
            if (!muted) {
                mutePermanent = false;
                muteRemaining = 0L;
            }
            return new Verdict(strikes, removals,
                action(o), banned, permanent, remaining,
                !banned && !muted ? List.of() : evidence(o),
                muted, mutePermanent, muteRemaining,
                boolOr(o, "endStream", false));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The evidence rows. Malformed rows are skipped, and the list is capped at
     * 50 entries.
     */
    private static List<Evidence> evidence(JsonObject o) {
        if (!o.has("evidence") || !o.get("evidence").isJsonArray()) return List.of();
        List<Evidence> out = new ArrayList<>();
        for (JsonElement e : o.getAsJsonArray("evidence")) {
            if (!e.isJsonObject()) continue;
            JsonObject r = e.getAsJsonObject();
            try {
                long id = r.get("id").getAsLong();
                String text = r.has("text") && !r.get("text").isJsonNull()
                    ? r.get("text").getAsString() : "";
                List<String> terms = new ArrayList<>();
                if (r.has("terms") && r.get("terms").isJsonArray()) {
                    for (JsonElement t : r.getAsJsonArray("terms")) {
                        if (t.isJsonPrimitive()) terms.add(t.getAsString());
                    }
                }
                out.add(new Evidence(id, text, List.copyOf(terms)));
            } catch (Exception ignored) {
                // one bad row must not sink the verdict
            }
            if (out.size() >= 50) break;
        }
        return List.copyOf(out);
    }

    /**
     * Decode the {@code action} field defensively: an unknown value reads as
     * {@link Action#NONE}, never as a parse failure voiding the whole verdict.
     */
    private static Action action(JsonObject o) {
        if (!o.has("action") || !o.get("action").isJsonPrimitive()) return Action.NONE;
        return switch (o.get("action").getAsString()) {
            case "warn" -> Action.WARN;
            case "mute" -> Action.MUTE;
            case "remove" -> Action.REMOVE;
            case "ban" -> Action.BAN;
            default -> Action.NONE;
        };
    }

    /**
     * The local read: {@link Action#REMOVE} once the strike count reaches the
     * {@link LiveWordList.Ladder} removal threshold, otherwise {@link Action#WARN}.
     */
    public static Action decideLocally(int strikesAfter, LiveWordList.Ladder ladder) {
        return strikesAfter >= ladder.removeAtStrike() ? Action.REMOVE : Action.WARN;
    }

    private static int intOr(JsonObject o, String key, int fallback) {
        try {
            return o.has(key) && o.get(key).isJsonPrimitive() ? o.get(key).getAsInt() : fallback;
        } catch (Exception e) {
            return fallback;
        }
    }

    private static long longOr(JsonObject o, String key, long fallback) {
        try {
            return o.has(key) && o.get(key).isJsonPrimitive() ? o.get(key).getAsLong() : fallback;
        } catch (Exception e) {
            return fallback;
        }
    }

    private static boolean boolOr(JsonObject o, String key, boolean fallback) {
        try {
            return o.has(key) && o.get(key).isJsonPrimitive() ? o.get(key).getAsBoolean() : fallback;
        } catch (Exception e) {
            return fallback;
        }
    }
}
