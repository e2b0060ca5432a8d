package games.brennan.dungeontrain.client.wind;

import games.brennan.dungeontrain.wind.WindSample;

/**
 * The wind as the player feels it, client side: the eased felt strength (0-1) derived from the
 * push on the player, plus the raw wind state last seen.
 */
public final class WindFeel {

    /** Current felt push (0-1); {@link #felt(float)} interpolates toward it for smooth motion. */
    private static double felt;
    private static double prevFelt;
    /** The value {@link #felt} is easing toward. */
    private static double target;
    /** Unit vector the wind blows toward; defaults along +x until a non-calm sample is seen. */
    private static double dirX = 1;
    private static double dirZ;
    private static double strength;
    private static double windOn;

    private WindFeel() {}

    /** Eases the felt value one step toward the target for this wind push and records the sample. */
    static void update(double windOnYou, WindSample now) {
        prevFelt = felt;
        windOn = windOnYou;
        target = WindFeelMath.feltTarget(windOnYou);
        felt = WindFeelMath.easeFelt(felt, target);
        if (!now.isCalm()) { dirX = now.dirX(); dirZ = now.dirZ(); }
        strength = now.strength();
    }

    /** Steps toward calm: no wind on the player and a calm sample. */
    static void calm() {
        update(0, WindSample.CALM);
    }

    /** Drops back to rest; the last wind direction is kept. */
    static void reset() {
        prevFelt = felt = target = windOn = strength = 0;
    }

    public static double felt() { return felt; }

    public static double felt(float partialTick) { return prevFelt + (felt - prevFelt) * partialTick; }

    /** The value {@link #felt} is easing toward. */
    public static double target() { return target; }

    public static double windOnYou() { return windOn; }

    public static double strength() { return strength; }

    public static double dirX() { return dirX; }

    public static double dirZ() { return dirZ; }
}
