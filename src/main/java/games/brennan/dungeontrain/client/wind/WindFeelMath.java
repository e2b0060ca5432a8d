package games.brennan.dungeontrain.client.wind;

/**
 * Pure wind-sensation math: the felt target and its easing, the calm fade, the train-frame wind
 * decomposition and the edge-streak weights. No Minecraft types.
 */
public final class WindFeelMath {

    /** At or below this wind push the sensation reads as calm. */
    public static final double CALM_FLOOR = 2.0e-4;

    /** Wind push at which the felt target reaches 1. */
    static final double FELT_FULL = 5.0e-3;

    /** Wind push at which the calm fade reaches 1. */
    static final double FADE_FULL = 2.0e-3;

    /** Fraction of the gap closed per step while the target is above the felt value. */
    static final double FELT_RISE = 0.4;

    /** Fraction of the gap closed per step while the target is at or below the felt value. */
    static final double FELT_FALL = 0.08;

    /** Weight of the along-track share in an edge's presence. */
    static final double EDGE_ALONG = 0.8;

    /** Edge flow magnitude at which an edge's crossfade reaches full. */
    static final double EDGE_SWITCH_FADE = 0.35;

    private WindFeelMath() {}

    /** Map pushed wind to the [0,1] felt target, square-root shaped between the floor and full. */
    public static double feltTarget(double windPush) {
        if (!(windPush > CALM_FLOOR)) return 0;
        return Math.min(1, Math.sqrt((windPush - CALM_FLOOR) / (FELT_FULL - CALM_FLOOR)));
    }

    /** Smoothstep from 0 at the calm floor to 1 at {@link #FADE_FULL}. */
    public static double calmFade(double windPush) {
        if (!(windPush > CALM_FLOOR)) return 0;
        double x = Math.min(1, (windPush - CALM_FLOOR) / (FADE_FULL - CALM_FLOOR));
        return x * x * (3 - 2 * x);
    }

    /** One easing step: rises quickly toward a higher target, falls slowly; tiny values snap to zero. */
    public static double easeFelt(double current, double target) {
        double rate = target > current ? FELT_RISE : FELT_FALL;
        double next = current + (target - current) * rate;
        return next < 1.0e-4 ? 0 : next;
    }

    /** Train-frame lateral component of the wind direction. */
    public static double lateral(double dirX, double dirZ, double trainYawDeg) {
        double yaw = Math.toRadians(trainYawDeg);
        return dirX * -Math.cos(yaw) + dirZ * -Math.sin(yaw);
    }

    /** Train-frame component of the wind direction along the facing. */
    public static double facing(double dirX, double dirZ, double trainYawDeg) {
        double yaw = Math.toRadians(trainYawDeg);
        return dirX * -Math.sin(yaw) + dirZ * Math.cos(yaw);
    }

    /** Flow across one edge: the lateral component (mirrored for the left edge) minus the facing one. */
    public static double edgeFlow(double lateral, double facing, boolean leftEdge) {
        return (leftEdge ? -lateral : lateral) - facing;
    }

    /** Presence gate times a smoothstep of the edge flow. */
    public static double edgeWeight(double lateral, double facing, boolean leftEdge) {
        double upwind = Math.max(0, leftEdge ? lateral : -lateral);
        double presence = Math.min(1, upwind + Math.max(0, -facing) + (1 - Math.abs(lateral)) * EDGE_ALONG);
        double x = Math.min(1, Math.abs(edgeFlow(lateral, facing, leftEdge)) / EDGE_SWITCH_FADE);
        return presence * x * x * (3 - 2 * x);
    }
}
