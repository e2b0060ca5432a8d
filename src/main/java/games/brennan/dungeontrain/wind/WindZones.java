package games.brennan.dungeontrain.wind;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

/**
 * The journey's zones and how each changes the wind. Along +X the journey passes, band by band,
 * the Overworld, the Nether, the End sky, the spheres' void and the sky islands, each band
 * {@link #BAND} blocks long and blending into the next over {@link #BLEND} blocks. Below ground
 * the wind is muted, most of all in the Deep Dark.
 */
public final class WindZones {

    /** Length of one zone band along X. */
    static final double BAND = 2000.0;
    /** Blend between neighbouring bands. */
    static final double BLEND = 200.0;
    /** Wind scale in the Overworld, Nether, End sky, spheres' void and sky islands bands. */
    private static final double[] BAND_WIND = {1.0, 0.6, 1.4, 1.2, 1.3};
    /** Blocks overhead that make a spot a cave. */
    private static final int CAVE_ROOF = 32;
    /** The Deep Dark lies below this height, in caves. */
    private static final int DEEP_DARK_TOP = 0;
    /** Wind scale in the Deep Dark. */
    static final double DEEP_DARK_WIND = 0.2;

    private WindZones() {}

    /** How much of band {@code band} is at {@code x}, 0..1. */
    private static double bandAt(double x, int band) {
        // Bands repeat every 10000 blocks (5 × 2000), and floorMod wraps negative X. For example,
        // x = -100 gives band 4, 1900 blocks in.
        double pos = x / BAND;
        int here = Math.floorMod((long) Math.floor(pos), BAND_WIND.length);
        double into = (pos - Math.floor(pos)) * BAND;
        int next = (here + 1) % BAND_WIND.length;
        // Blending happens only in the last 200 blocks of a band. For example, x = 3900 is 1900
        // into band 1, so toNext = (1900 - 1800) / 200 = 0.5.
        double toNext = into > BAND - BLEND ? (into - (BAND - BLEND)) / BLEND : 0.0;
        // The share of here and the share of next always add to 1. At x = 3900, bands 1 and 2 get
        // 0.5 each.
        return (here == band ? 1.0 - toNext : 0.0) + (next == band ? toNext : 0.0);
    }

    public static double netherAt(double x) { return bandAt(x, 1); }

    public static double endSkyAt(double x) { return bandAt(x, 2); }

    public static double spheresVoidAt(double x) { return bandAt(x, 3); }

    /**
     * True from the middle of the blend into the sky islands band to the middle of the blend out
     * of it.
     */
    public static boolean isSkyAt(double x) { return bandAt(x, 4) >= 0.5; }

    /** High up: over the End sky or the sky islands. */
    public static boolean isHighUpAt(double x) { return endSkyAt(x) >= 0.5 || isSkyAt(x); }

    /** The wind scale of the bands at {@code x}, blended. */
    public static double bandFactor(double x) {
        double f = 0.0;
        // At x = 3900: 0.5 × 0.6 + 0.5 × 1.4 = 1.0.
        for (int b = 0; b < BAND_WIND.length; b++) f += bandAt(x, b) * BAND_WIND[b];
        return f;
    }

    /** A cave: blocks roof the spot over. */
    public static boolean isCave(Level level, BlockPos pos) {
        // Checks the 32 blocks above pos, not pos itself. Any non-air block counts.
        for (int dy = 1; dy <= CAVE_ROOF; dy++) if (!level.getBlockState(pos.offset(0, dy, 0)).isAir()) return true;
        return false;
    }

    public static boolean isDeepDark(Level level, BlockPos pos) {
        // The height test runs first, so the 32-block scan happens only below Y 0.
        return pos.getY() < DEEP_DARK_TOP && isCave(level, pos);
    }

    /** The wind scale at {@code pos}: muted in the Deep Dark, whole elsewhere. */
    public static double deepDarkFactor(Level level, BlockPos pos) {
        return isDeepDark(level, pos) ? DEEP_DARK_WIND : 1.0;
    }
}
