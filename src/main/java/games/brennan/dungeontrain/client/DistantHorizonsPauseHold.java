package games.brennan.dungeontrain.client;

/**
 * Distant Horizons while the game is paused. The Distant Horizons stand-in has no pause to hold,
 * so there is nothing to bind.
 */
public final class DistantHorizonsPauseHold {

    private DistantHorizonsPauseHold() {}

    public static void register() {
    }
}
