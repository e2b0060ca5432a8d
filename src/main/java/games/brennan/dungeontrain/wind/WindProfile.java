package games.brennan.dungeontrain.wind;

import java.util.List;

/**
 * How the wind blows along the journey: stages that start at a distance past the wind's start,
 * each a steady breeze with a flutter, gusts and a slowly wandering heading; plus how the push
 * is felt while sneaking or in the air, and how far ahead the visuals run.
 *
 * @param sneakFactor     push multiplier while sneaking (bracing)
 * @param airFactor       push multiplier while airborne
 * @param visualLeadTicks how many ticks ahead of the push the visuals sample the wind
 * @param stages          the stages, by rising {@link Stage#from()}
 */
public record WindProfile(double sneakFactor, double airFactor, int visualLeadTicks, List<Stage> stages) {

    /**
     * One stretch of the journey's wind.
     *
     * @param from          blocks past the start where the stage begins
     * @param base          steady push
     * @param flutter       steady push variation, as a fraction
     * @param gustsPerMin   gusts per minute
     * @param gustTicks     longest gust, in ticks
     * @param gustStrength  extra push at a gust's peak
     * @param gustVeer      heading swing at a gust's peak, in degrees
     * @param wander        slow heading swing, in degrees
     * @param wanderSeconds period of the slow swing
     */
    public record Stage(double from, double base, double flutter, double gustsPerMin, double gustTicks,
                        double gustStrength, double gustVeer, double wander, double wanderSeconds) {}

    /** The journey's wind: a crosswind that freshens after the first 500 blocks. */
    public static final WindProfile DEFAULT = new WindProfile(0.3, 0.5, 10, List.of(
            new Stage(0, 0.002, 0.3, 4, 60, 0.008, 20, 25, 90),
            new Stage(500, 0.004, 0.4, 6, 80, 0.015, 30, 40, 60)));

    /** The stage at {@code distance} blocks past the start, or null before the start. */
    public Stage stageAt(double distance) {
        Stage at = null;
        for (Stage s : stages) if (distance >= s.from()) at = s;
        return at;
    }

    /** The wind at {@code distance} blocks past the start at game tick {@code tick}; calm before the start. */
    public WindSample sample(double distance, long tick) {
        Stage s = stageAt(distance);
        if (s == null) return WindSample.CALM;
        double t = tick / 20.0;
        double steady = s.base() * (1.0 + s.flutter() * Math.sin(t * 2.3) * Math.sin(t * 0.7));
        // A crosswind (toward +Z) whose heading wanders slowly.
        double heading = Math.PI / 2 + Math.toRadians(s.wander()) * Math.sin(2 * Math.PI * t / s.wanderSeconds());
        // One gust per slot, starting at a hashed tick within it and veering to a hashed side.
        long slot = Math.max(1, Math.round(1200.0 / s.gustsPerMin()));
        long hash = mix(Math.floorDiv(tick, slot));
        long start = Math.floorMod(hash, Math.max(1, slot - (long) s.gustTicks()));
        double into = Math.floorMod(tick, slot) - start;
        double gust = into < 0 || into >= s.gustTicks() ? 0.0 : Math.sin(Math.PI * into / s.gustTicks());
        double veer = Math.toRadians(s.gustVeer()) * gust * ((hash & 64) == 0 ? 1 : -1);
        return new WindSample(steady + s.gustStrength() * gust, heading + veer, gust);
    }

    private static long mix(long n) {
        long z = n * 0x9E3779B97F4A7C15L;
        z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
        return z ^ (z >>> 31);
    }
}
