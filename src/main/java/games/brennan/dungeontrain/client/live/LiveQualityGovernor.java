package games.brennan.dungeontrain.client.live;

import java.util.Arrays;
import java.util.OptionalInt;

/**
 * Chooses the live encoder's video bitrate from a ladder of shares of the operator ceiling: it steps down
 * when uploads saturate and back up after a calm period. No clock of its own and no IO; callers pass the
 * time and the latest {@link LiveUploadHealth.Snapshot}.
 */
public final class LiveQualityGovernor {

    /** Rung bitrates as shares of the ceiling, highest first. */
    static final double[] LADDER = {1.0, 0.8, 0.62, 0.48, 0.36, 0.26, 0.2};

    /** Utilisation above which a rung is dropped. */
    static final double DOWN_UTILISATION = 0.9;
    /** Minimum health samples before dropping a rung. */
    static final int DOWN_MIN_SAMPLES = 2;
    /** Share of the measured upload speed that a rung plus audio may use. */
    static final double FIT_SHARE = 0.75;
    /** Predicted utilisation at the next higher rung below which the governor steps up. */
    static final double UP_UTILISATION = 0.55;
    /** Minimum health samples before stepping up. */
    static final int UP_MIN_SAMPLES = 6;
    /** Minimum time on a rung before stepping up. */
    static final long UP_AFTER_MS = 180_000L;
    /** Minimum time between switches. */
    static final long COOLDOWN_MS = 45_000L;

    /** Learned speeds below {@code LOW_SPEED_KBPS} start at a width of at most {@code LOW_SPEED_WIDTH}. */
    static final int LOW_SPEED_KBPS = 1_300;
    static final int LOW_SPEED_WIDTH = 854;

    private final int[] rungs;
    private final int audioKbps;
    private int rung;
    private long switchedAtMs;

    /** Starts at the highest rung at or below {@code startKbps}. */
    public LiveQualityGovernor(int ceilingKbps, int startKbps, int audioKbps, long nowMs) {
        rungs = ladder(ceilingKbps);
        this.audioKbps = Math.max(0, audioKbps);
        rung = indexAtOrBelow(rungs, startKbps);
        switchedAtMs = nowMs;
    }

    /** The distinct rung bitrates for the ceiling, highest first, each at least 500 kbps. */
    static int[] ladder(int ceilingKbps) {
        int ceiling = Math.max(500, ceilingKbps);
        return Arrays.stream(LADDER)
                .mapToInt(share -> Math.max(500, (int) Math.round(ceiling * share)))
                .distinct()
                .toArray();
    }

    /**
     * The bitrate to start the encoder at: the ceiling when no speed was learned, otherwise the highest rung
     * that fits the learned speed.
     */
    public static int startKbps(int ceilingKbps, int learnedKbps, int audioKbps) {
        int[] rungs = ladder(ceilingKbps);
        if (learnedKbps <= 0) {
            return rungs[0]; // nothing learned: start at the ceiling
        }
        return rungs[fittingRung(rungs, learnedKbps, audioKbps)];
    }

    /** The starting width: capped at {@code LOW_SPEED_WIDTH} when the learned speed is low. */
    public static int startWidth(int configuredWidth, int learnedKbps) {
        if (learnedKbps > 0 && learnedKbps < LOW_SPEED_KBPS) {
            return Math.min(configuredWidth, LOW_SPEED_WIDTH);
        }
        return configuredWidth;
    }

    /** The current rung's bitrate. */
    public int kbps() {
        return rungs[rung];
    }

    /** Whether the governor sits below the top rung. */
    public boolean lowered() {
        return rung > 0;
    }

    /** Decides a rung switch from the latest health snapshot; returns the new bitrate, or empty when unchanged. */
    public OptionalInt decide(LiveUploadHealth.Snapshot health, long nowMs) {
        if (nowMs - switchedAtMs < COOLDOWN_MS) {
            return OptionalInt.empty();
        }
        int last = rungs.length - 1;
        if (rung < last && health.samples() >= DOWN_MIN_SAMPLES
                && health.utilisation() > DOWN_UTILISATION) {
            // Drop at least one rung, further when the measured throughput calls for it.
            int target = health.throughputKbps() > 0
                    ? fittingRung(rungs, health.throughputKbps(), audioKbps)
                    : last;
            return switchTo(Math.max(target, rung + 1), nowMs);
        }
        if (rung > 0 && nowMs - switchedAtMs >= UP_AFTER_MS
                && health.samples() >= UP_MIN_SAMPLES) {
            // Step up when the higher rung is predicted to stay well below saturation.
            double predicted = health.utilisation() * (rungs[rung - 1] + audioKbps)
                    / (rungs[rung] + audioKbps);
            if (predicted < UP_UTILISATION) {
                return switchTo(rung - 1, nowMs);
            }
        }
        return OptionalInt.empty();
    }

    private OptionalInt switchTo(int target, long nowMs) {
        rung = target;
        switchedAtMs = nowMs;
        return OptionalInt.of(rungs[rung]);
    }

    /** The highest rung whose bitrate plus audio fits within {@link #FIT_SHARE} of the speed. */
    private static int fittingRung(int[] rungs, int speedKbps, int audioKbps) {
        for (int i = 0; i < rungs.length; i++) {
            if (rungs[i] + audioKbps <= FIT_SHARE * speedKbps) {
                return i;
            }
        }
        return rungs.length - 1; // nothing fits: the lowest rung
    }

    /** The highest rung at or below {@code kbps}, else the lowest rung. */
    private static int indexAtOrBelow(int[] rungs, int kbps) {
        for (int i = 0; i < rungs.length; i++) {
            if (rungs[i] <= kbps) {
                return i;
            }
        }
        return rungs.length - 1;
    }
}
