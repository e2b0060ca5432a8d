package games.brennan.dungeontrain.worldgen;

import java.util.function.BiPredicate;

/** Gravity in the upside-down band; on the client, the band is asked of the client's view of it. */
public final class UpsideDownGravity {

    /** Whether a block column X and height lie in the band, as the client sees it. */
    private static volatile BiPredicate<Integer, Double> clientBand = (x, y) -> false;

    private UpsideDownGravity() {}

    public static void setClientBand(BiPredicate<Integer, Double> band) {
        clientBand = band;
    }
}
