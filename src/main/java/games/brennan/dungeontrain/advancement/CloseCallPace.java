package games.brennan.dungeontrain.advancement;

/**
 * A player's travel pace, folded from samples taken at most every {@link #SAMPLE_MS}: the last
 * sample and the metres per millisecond since the one before it. Immutable.
 */
public record CloseCallPace(Sample last, double metresPerMs) {

    /** How often a sample is due. */
    static final long SAMPLE_MS = 1000L;

    /** No sample yet: the first one is due at once. */
    public static final CloseCallPace EMPTY = new CloseCallPace(null, 0);

    /** One reading: when, the metres the run counts as travelled, and the run's metres. */
    public record Sample(long nowMs, int travelled, double runMeters) {}

    public boolean due(long nowMs) {
        return last == null || nowMs - last.nowMs() >= SAMPLE_MS;
    }

    /** The pace with {@code next} as its newest sample. */
    public CloseCallPace with(Sample next) {
        if (last == null || next.nowMs() <= last.nowMs()) return new CloseCallPace(next, metresPerMs);
        return new CloseCallPace(next, Math.max(0, next.travelled() - last.travelled()) / (double) (next.nowMs() - last.nowMs()));
    }
}
