package games.brennan.dungeontrain.client.support;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;

/**
 * Picks the natural way to say how long a reward is on: a count of seconds,
 * minutes, or hours while it is near, <em>tomorrow</em> when it ends on the
 * next calendar day, or an actual date beyond that. The display mapping is
 * {@link #countKey}.
 */
public final class RewardTimeLeft {

    public enum Kind { SECONDS, MINUTES, HOURS, TOMORROW, DATE }

    /** A kind plus, for the count kinds, how many. */
    public record Left(Kind kind, long count) {}

    private static final long SECOND = 1_000L;
    private static final long MINUTE = 60L * SECOND;
    private static final long HOUR = 60L * MINUTE;
    private static final long DAY = 24L * HOUR;

    private RewardTimeLeft() {}

    /** The way to describe {@code untilMs} from {@code nowMs}. */
    public static Left of(long untilMs, long nowMs, ZoneId zone) {
        long left = Math.max(0L, untilMs - nowMs);
        if (left < MINUTE) return new Left(Kind.SECONDS, Math.max(1L, left / SECOND));
        if (left < HOUR) return new Left(Kind.MINUTES, left / MINUTE);
        if (left < DAY) return new Left(Kind.HOURS, left / HOUR);
        // A day or more: when it ends tomorrow, just say tomorrow;
        // anything beyond that needs an actual date.
        var today = Instant.ofEpochMilli(nowMs).atZone(zone).toLocalDate();
        var end = Instant.ofEpochMilli(untilMs).atZone(zone).toLocalDate();
        return end.equals(today.plusDays(1))
                ? new Left(Kind.TOMORROW, 0)
                : new Left(Kind.DATE, 0);
    }

    /** The shared status key, or {@code null} for the kinds without a count. */
    public static String countKey(Kind kind) {
        return switch (kind) {
            case SECONDS -> "gui.dungeontrain.rewards.status.on_for_seconds";
            case MINUTES -> "gui.dungeontrain.rewards.status.on_for_minutes";
            case HOURS -> "gui.dungeontrain.rewards.status.on_for_hours";
            case TOMORROW, DATE -> null;
        };
    }
}
