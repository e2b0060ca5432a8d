package games.brennan.dungeontrain.wind;

/**
 * One sample of the wind: its push (blocks/tick² on an exposed player), the heading it blows
 * toward (radians from +X) and how much of it is gust (0-1).
 */
public record WindSample(double strength, double headingRad, double gust01) {

    /** Still air. */
    public static final WindSample CALM = new WindSample(0.0, 0.0, 0.0);

    /** Below this push the wind counts as calm. */
    static final double CALM_PUSH = 2.0e-4;

    public boolean isCalm() {
        return strength < CALM_PUSH;
    }

    /** Unit vector the wind blows toward, x. */
    public double dirX() {
        return Math.cos(headingRad);
    }

    /** Unit vector the wind blows toward, z. */
    public double dirZ() {
        return Math.sin(headingRad);
    }

    /** The same wind with its push scaled by {@code factor}. */
    public WindSample scaled(double factor) {
        return new WindSample(strength * factor, headingRad, gust01);
    }
}
