package games.brennan.dungeontrain.client.live.life;

/**
 * One life on stream, as the death screen tells it: who took the character (empty when nobody) and
 * whether while it lived, the most viewers at once, and whether the death went out live.
 */
public record LiveLifeStats(String takenBy, boolean takenWhileAlive, int peakViewers, boolean diedOnAir) {}
