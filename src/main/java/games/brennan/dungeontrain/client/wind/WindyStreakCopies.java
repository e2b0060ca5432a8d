package games.brennan.dungeontrain.client.wind;

/** A Windy streak drawn as several copies. */
public interface WindyStreakCopies {

    /** Draw {@code copies} streaks, scattered by {@code seed}. */
    void dungeontrain$setCopies(int copies, long seed);
}
