package games.brennan.dungeontrain.client.live.life;

/**
 * Pure rules for the "you died" screen: which story a run tells and which reward ask,
 * if any, goes with it. Every fact comes from {@link LiveLifeStats}.
 */
public final class LiveDeathStory {

    /** What the run means. */
    public enum Story { TO_THE_END, ENDED_EARLY, TAKEN, NOBODY }

    /** Which ask, if any, the screen is dressing up. */
    public enum Pitch { QUICKER_ASK, QUICKER_THANKS, REPLAYS_ASK, TWO_STREAMS_ASK, NOBODY }

    /** Delay in seconds while {@code quicker_streams} is on. */
    public static final int QUICKER_DELAY_S = 5;

    private static final int DEFAULT_SEGMENT_S = 10;

    private LiveDeathStory() {}

    /** A character taken while alive beats every other story; an unwatched run is NOBODY. */
    public static Story story(LiveLifeStats s) {
        // Checked before viewers, so a character taken while alive is TAKEN even with no viewers
        // at all.
        if (!s.takenBy().isEmpty() && s.takenWhileAlive()) return Story.TAKEN;
        if (s.peakViewers() <= 0) return Story.NOBODY;
        return s.diedOnAir() ? Story.TO_THE_END : Story.ENDED_EARLY;
    }

    /**
     * Picks the ask for this run. {@code now} is epoch millis; a reward with
     * {@code activeUntilMs <= now} has run out and no longer counts. Without an open
     * {@code two_streams} there is no two-streams ask.
     */
    public static Pitch pitch(LiveLifeStats s, LiveRewards rewards, long now) {
        return pitch(s, rewards, now, LiveRewards.open(LiveRewards.TWO_STREAMS));
    }

    /**
     * Lets callers supply whether two_streams is open.
     */
    public static Pitch pitch(LiveLifeStats s, LiveRewards rewards, long now, boolean twoStreamsOpen) {
        // A TAKEN run that misses the two-streams ask falls through, but never gets REPLAYS_ASK.
        Story story = story(s);
        // A taken character is asked for two streams while that reward is open and not yet running.
        if (story == Story.TAKEN && twoStreamsOpen && !rewards.active(LiveRewards.TWO_STREAMS, now)) {
            return Pitch.TWO_STREAMS_ASK;
        }
        // An empty room gets no ask at all.
        if (story == Story.NOBODY) return Pitch.NOBODY;
        // While quicker streams are active, every watched run is thanked and never asked, even one
        // that ended early.
        if (rewards.active(LiveRewards.QUICKER_STREAMS, now)) return Pitch.QUICKER_THANKS;
        if (story == Story.ENDED_EARLY && !rewards.active(LiveRewards.REPLAYS_KEPT, now))
            return Pitch.REPLAYS_ASK;
        return Pitch.QUICKER_ASK;
    }

    /**
     * The delay the clock starts at: {@link #QUICKER_DELAY_S} while quicker streams are on,
     * otherwise three segments plus one second (a non-positive segment counts as
     * {@code DEFAULT_SEGMENT_S}).
     */
    public static int delaySeconds(int segmentSeconds, boolean quickerOn) {
        if (quickerOn) return QUICKER_DELAY_S;
        int seg = segmentSeconds > 0 ? segmentSeconds : DEFAULT_SEGMENT_S;
        // A non-positive segment falls back to 10, so 0 gives 3 * 10 + 1 = 31 seconds, and a
        // 12-second segment gives 37.
        return 3 * seg + 1;
    }
}
