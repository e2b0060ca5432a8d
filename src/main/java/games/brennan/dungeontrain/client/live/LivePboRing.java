package games.brennan.dungeontrain.client.live;

import java.util.function.IntConsumer;
import java.util.function.IntPredicate;

/** Which slots of a readback ring are in flight, in the order they were issued. */
final class LivePboRing {

    private final boolean[] inFlight;
    /** Issue order: a higher stamp is newer. */
    private final long[] issuedAt;
    private long next;

    LivePboRing(int depth) {
        inFlight = new boolean[depth];
        issuedAt = new long[depth];
    }

    /** Takes a free slot and marks it in flight; -1 when every slot is in flight. */
    int issue() {
        for (int i = 0; i < inFlight.length; i++) {
            if (!inFlight[i]) {
                inFlight[i] = true;
                issuedAt[i] = next++;
                return i;
            }
        }
        return -1;
    }

    /**
     * Frees every finished slot through {@code release} and returns the newest of them, or -1 when none has
     * finished. The newest is freed too: its data is read before the next issue.
     */
    int collect(IntPredicate finished, IntConsumer release) {
        int newest = -1;
        for (int i = 0; i < inFlight.length; i++) {
            if (!inFlight[i] || !finished.test(i)) continue;
            if (newest < 0 || issuedAt[i] > issuedAt[newest]) newest = i;
            inFlight[i] = false;
            release.accept(i);
        }
        return newest;
    }

    /** Frees every slot still in flight. */
    void drain(IntConsumer release) {
        for (int i = 0; i < inFlight.length; i++) {
            if (inFlight[i]) {
                inFlight[i] = false;
                release.accept(i);
            }
        }
    }
}
