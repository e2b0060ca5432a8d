package games.brennan.dungeontrain.wind;

/** Where the player is along the wind's journey. */
public final class WindDistance {

    private WindDistance() {}

    /** Blocks past the wind's start at {@code startX}; negative before it. */
    public static double at(WindProfile profile, double playerX, int startX) {
        return playerX - startX;
    }
}
