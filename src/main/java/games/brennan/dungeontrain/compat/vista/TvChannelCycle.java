package games.brennan.dungeontrain.compat.vista;

/**
 * Pure decision logic for the right-click channel cycle on a TV: maps the
 * current state to the single action one click performs. It never mutates
 * anything itself.
 */
public final class TvChannelCycle {

    private TvChannelCycle() {}

    /** One right click's worth of state progression. */
    public enum Step {
        /** Switch on (no channel change). */
        TURN_ON,
        /** Change channel to the second stream. */
        TO_SECOND,
        /** Switch off. */
        TURN_OFF;
    }

    /**
     * @param on          TV currently powered
     * @param liveTuned   TV is tuned to a live stream
     * @param onSecond    already on the second stream
     * @param secondLive  stream 2 is live
     */
    public static Step next(boolean on, boolean liveTuned, boolean onSecond, boolean secondLive) {
        if (!on) {
            return Step.TURN_ON;
        }
        if (liveTuned && !onSecond && secondLive) {
            return Step.TO_SECOND;
        }
        return Step.TURN_OFF;
    }
}
