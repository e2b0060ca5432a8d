package games.brennan.dungeontrain.client.wind;

import games.brennan.dungeontrain.mixin.client.windy.WindyParticleAccessor;
import games.brennan.dungeontrain.wind.WindZones;

import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

/**
 * Bridges Dungeon Train's wind wave into the Windy mod's visual wind.
 *
 * <p>While it owns the wind, this class supplies the wind direction and strength, the streak
 * velocity and density, and adopts freshly spawned Windy streaks so they move with the carriages.
 */
public final class WindyDrive {

    /** Push value that maps to Windy strength {@code 1.0}. */
    static final double REFERENCE_PUSH = 0.02;
    /** Ceiling on the reported Windy strength. */
    private static final float MAX_STRENGTH = 2.0F;
    /** Baseline streak speed, before the push is added. */
    static final double SPEED_BASE = 0.1;
    /** Extra streak speed per unit of push. */
    static final double SPEED_PER_PUSH = 10.0;
    /** Speed multiplier for strong streaks. */
    private static final double STRONG_SPEED = 1.3;
    /** Push that maps to one spawn attempt per chunk per client tick. */
    static final double DENSITY_PUSH = 0.001;
    /** Ceiling on spawn attempts per chunk per tick. */
    static final double MAX_DENSITY = 48.0;
    /** Cap on how many streaks a single spawned particle renders. */
    static final int MAX_COPIES = 4;
    /** Streak size floor/ceiling the calm↔gust skew maps across (see {@link #scaleFor}). */
    static final float MIN_SCALE = 0.25F;
    static final float MAX_SCALE = 1.5F;
    /**
     * How strongly the gust share skews {@link #scaleFor}'s size draw: {@code skew = CALM_SIZE_SKEW
     * + (GUST_SIZE_SKEW − CALM_SIZE_SKEW) * gust}. Above 1 the draw is small-biased (calm); below 1
     * it is large-biased (gust). {@code u^skew} redistributes a fixed size range — same min and max.
     */
    private static final double CALM_SIZE_SKEW = 2.5;
    private static final double GUST_SIZE_SKEW = 0.4;
    /** Streak alpha floor/peak the calm↔gust lerp maps across. */
    static final float CALM_ALPHA = 0.5F;
    static final float GUST_ALPHA = 0.95F;
    /**
     * How fast {@link #gust} closes on a fresh sample per {@link #set} call. Below 1 so the gust
     * eases between samples instead of snapping to each one.
     */
    private static final float ALPHA_EASE = 0.2F;
    /** Spawn band near/far edges at calm. */
    static final int CALM_NEAR = 20;
    static final int CALM_FAR = 50;
    /** Spawn band near/far edges at a full gust. */
    static final int GUST_NEAR = 10;
    static final int GUST_FAR = 35;

    private static final String WINDY_PARTICLE = "xyz.bonfiremc.windy.particle.WindParticle";

    /**
     * Each field is volatile on its own, so a reader on another thread can see some fields from
     * one set call and others from the next.
     */
    private static volatile boolean owns = false;
    private static volatile float strength = 0.0F;
    private static volatile float yaw = 0.0F;       // stripe yaw in degrees
    private static volatile double dirX = 0.0;      // unit wind heading (x)
    private static volatile double dirZ = 1.0;      // unit wind heading (z)
    private static volatile double speed = SPEED_BASE; // streak speed
    private static volatile double density = 0.0;   // expected spawn attempts per chunk per client tick
    /** Density (as a multiple of {@link #MAX_DENSITY}) above the hard cap; becomes extra streak copies. */
    private static volatile double overflow = 0.0;
    /** Streak alpha from the calm↔gust share. */
    private static volatile float alpha = CALM_ALPHA;
    /** The calm↔gust share, eased in {@link #set} and reset in {@link #release}. */
    private static volatile float gust = 0.0F;
    /** The train's own horizontal velocity, added to each adopted streak so it moves with the train. */
    private static volatile double trainVx = 0.0;
    private static volatile double trainVz = 0.0;

    private WindyDrive() {
    }

    /** True while Dungeon Train drives the wind visuals. */
    public static boolean owns() {
        return owns;
    }

    /** Wind strength (0..{@link #MAX_STRENGTH}); 0 when calm. */
    public static float strength() {
        return strength;
    }

    /** Overlay stripe yaw in degrees. */
    public static float yawDegrees() {
        return yaw;
    }

    /** The streak velocity along the wind heading, faster for strong streaks; see {@link #streakSpeed()}. */
    public static double velocityX(boolean strong) {
        // Speed 0.3 along +X gives 0.3, or 0.39 for a strong streak.
        return dirX * speed * (strong ? STRONG_SPEED : 1.0);
    }

    public static double velocityZ(boolean strong) {
        return dirZ * speed * (strong ? STRONG_SPEED : 1.0);
    }

    /** Expected Windy spawn attempts per chunk per client tick for the current push. */
    public static double spawnRate() {
        return density;
    }

    /** The train's horizontal velocity each adopted streak is boosted by. */
    public static double trainVx() {
        return trainVx;
    }

    public static double trainVz() {
        return trainVz;
    }

    /** Streak travel speed. */
    public static double streakSpeed() {
        return speed;
    }

    /** Expected spawns per chunk per client tick; same value as {@link #spawnRate}. */
    public static double density() {
        return density;
    }

    // --- Spawn band -------------------------------------------------------------------------
    // The spawn band's near edge and spread slide between the calm and gust values with the gust share.

    /** Near edge of the spawn band, lerped from calm to gust. */
    public static int spawnNear() {
        // Gust 0 gives 20, gust 0.5 gives 15, full gust gives 10.
        return Math.round(CALM_NEAR + (GUST_NEAR - CALM_NEAR) * gust);
    }

    /** Spread of the spawn band (far edge minus near edge), at least 1. */
    public static int spawnSpread() {
        int far = Math.round(CALM_FAR + (GUST_FAR - CALM_FAR) * gust);
        // Gust 0 spreads 30, full gust 25; the floor of 1 keeps the band non-empty.
        return Math.max(1, far - spawnNear());
    }

    /** Streak alpha from the calm↔gust lerp. */
    public static float alpha() { return alpha; }

    /**
     * Average streak copies to render — the overflow past the density cap drawn as extra streaks.
     * The whole part of {@link #overflow} always adds copies and its fractional part adds one more
     * with matching probability (see {@link #copiesFor}), so the count ramps smoothly.
     */
    public static double copies() {
        return 1.0 + overflow;
    }

    /**
     * Copies for ONE adopted streak from the uniform 0..1 {@code roll}: the whole part of
     * {@link #overflow} always adds, plus one more iff {@code roll < frac}, clamped to {@link #MAX_COPIES}.
     */
    static int copiesFor(double roll) {
        double o = overflow;
        int whole = (int) Math.floor(o);
        // Overflow 1.25 gives 2 copies, or 3 when roll is below 0.25; never more than MAX_COPIES.
        return Math.min(MAX_COPIES, 1 + whole + (roll < o - whole ? 1 : 0));
    }

    /**
     * Per-streak render size: the uniform 0..1 {@code roll} skewed by {@code gustShare}. The exponent
     * slides from {@link #CALM_SIZE_SKEW} (small-biased) down to {@link #GUST_SIZE_SKEW} (large-biased),
     * redistributing a fixed {@link #MIN_SCALE}..{@link #MAX_SCALE} range.
     */
    static float scaleFor(float gustShare, double roll) {
        // Clamped so an out-of-range share cannot push the exponent past the calm or gust skew.
        double t = Math.max(0.0, Math.min(1.0, gustShare));
        double skew = CALM_SIZE_SKEW + (GUST_SIZE_SKEW - CALM_SIZE_SKEW) * t;
        // With roll in 0..1, u stays in 0..1, so size never leaves MIN_SCALE..MAX_SCALE. Roll 0.5
        // gives about 0.47 at calm (skew 2.5) and about 1.20 at full gust (skew 0.4).
        double u = Math.pow(roll, skew);
        return (float) (MIN_SCALE + (MAX_SCALE - MIN_SCALE) * u);
    }

    // --- Tints ------------------------------------------------------------------------------

    /** Warm tint blended in by the Nether factor. */
    private static final float[] NETHER_TINT = {1.0F, 0.55F, 0.2F};
    /** Blue tint for the Deep Dark. */
    private static final float[] DEEP_DARK_TINT = {0.15F, 0.22F, 0.6F};

    /**
     * Recolours a freshly adopted wind streak: the full Deep Dark tint inside the Deep Dark, otherwise
     * a blend toward the Nether tint by the Nether factor at its x. No-op elsewhere.
     */
    private static void tint(Particle particle, ClientLevel level, Vec3 pos) {
        // Checked first, so Deep Dark replaces the Nether blend entirely.
        if (WindZones.isDeepDark(level, BlockPos.containing(pos))) {
            particle.setColor(DEEP_DARK_TINT[0], DEEP_DARK_TINT[1], DEEP_DARK_TINT[2]);
            return;
        }
        float n = (float) WindZones.netherAt(pos.x);
        if (n <= 0.0F) {
            return;
        }
        // Blends from white toward the tint; n 0.5 gives roughly (1.0, 0.775, 0.6).
        particle.setColor(
                1.0F + (NETHER_TINT[0] - 1.0F) * n,
                1.0F + (NETHER_TINT[1] - 1.0F) * n,
                1.0F + (NETHER_TINT[2] - 1.0F) * n);
    }

    /**
     * Updates the driven wind from the wave and takes ownership of the visuals.
     *
     * @param push       wind push; negative values count as 0
     * @param gust01     0..1 gust intensity
     * @param windAngle  wind heading, radians from +X
     * @param carriageVx carriage velocity x
     * @param carriageVz carriage velocity z
     */
    static void set(double push, double gust01, double windAngle, double carriageVx, double carriageVz) {
        // Eases exponentially toward the clamped sample, closing a fifth of the gap per call; from
        // 0 toward a steady 1 it reads 0.2, then 0.36, then 0.488.
        gust += (Math.max(0.0F, Math.min(1.0F, (float) gust01)) - gust) * ALPHA_EASE;
        alpha = CALM_ALPHA + (GUST_ALPHA - CALM_ALPHA) * gust;
        // Push 0.03 reports 1.5; the result stays in 0..2.
        strength = (float) Math.min(MAX_STRENGTH, Math.max(0.0, push / REFERENCE_PUSH));
        // Heading +X (angle 0) gives a stripe yaw of −90 degrees.
        yaw = (float) (Math.toDegrees(windAngle) - 90.0);
        dirX = Math.cos(windAngle);
        dirZ = Math.sin(windAngle);
        // Push 0.02 gives 0.1 + 0.2 = 0.3; a negative push leaves the base speed.
        speed = SPEED_BASE + Math.max(0.0, push) * SPEED_PER_PUSH;
        // spawn demand scales linearly with push
        double wanted = Math.max(0.0, push) / DENSITY_PUSH;
        // density is faded by the same calm fade and capped
        density = Math.min(MAX_DENSITY, wanted * WindFeelMath.calmFade(push));
        // any unfaded spawn demand beyond the hard cap becomes extra streak copies
        overflow = Math.min(MAX_COPIES - 1.0, Math.max(0.0, wanted / MAX_DENSITY - 1.0));
        // remember the carriage's velocity so each newly spawned streak moves with it
        trainVx = carriageVx;
        trainVz = carriageVz;
        owns = true;
    }

    /**
     * Takes ownership with still air: everything is reset as in {@link #release}, but {@link #owns()}
     * stays raised.
     */
    static void calm() {
        // Calling release first also zeroes the gust share, so easing restarts from calm. Yaw,
        // heading, speed and train velocity are not reset and keep their last values.
        release();
        owns = true;
    }

    /** Releases the visuals back to Windy and resets the driven state. */
    static void release() {
        owns = false;
        strength = 0.0F;
        density = 0.0;
        overflow = 0.0;
        alpha = CALM_ALPHA;
        gust = 0.0F;
    }

    // --- Streak adoption -------------------------------------------------------------------

    /**
     * Seizes a freshly spawned Windy wind streak: gives it the train velocity, disables friction and
     * collisions, sets its size, copies and tint, and shortens or removes it by the shelter check.
     *
     * <p>The velocity and physics fields are reached through {@link WindyParticleAccessor}.
     */
    public static void adopt(Particle particle) {
        // Matched by class name, so Windy needs no compile-time link; any class whose name starts
        // with this prefix also matches.
        if (!owns || !particle.getClass().getName().startsWith(WINDY_PARTICLE)) {
            return;
        }
        // Relies on the accessor being mixed into the Windy particle class; otherwise this cast
        // throws.
        WindyParticleAccessor p = (WindyParticleAccessor) particle;
        // ride with the train: add its velocity to the streak's own
        double relVx = p.dungeontrain$getXd(), relVz = p.dungeontrain$getZd();
        p.dungeontrain$setXd(relVx + trainVx);
        p.dungeontrain$setZd(relVz + trainVz);
        p.dungeontrain$setFriction(1.0F); // no friction: hold the speed
        p.dungeontrain$setHasPhysics(false); // pass through blocks
        ThreadLocalRandom r = ThreadLocalRandom.current();
        particle.scale(scaleFor(gust, r.nextDouble())); // per-streak randomized size
        // per-streak copy count and seed
        if (particle instanceof WindyStreakCopies c) {
            c.dungeontrain$setCopies(copiesFor(r.nextDouble()), r.nextLong());
        }
        ClientLevel level = Minecraft.getInstance().level;
        // Without a level the streak keeps Windy's colour and its full lifetime.
        if (level == null) {
            return;
        }
        Vec3 pos = particle.getPos();
        tint(particle, level, pos);
        // how many ticks the streak stays in the open from its spawn position
        int open = WindVisualShelter.openTicks(level, pos.x, pos.y, pos.z, relVx, relVz, trainVx, trainVz, particle.getLifetime());
        // Zero or fewer open ticks drops the streak at once; a count at or above the lifetime
        // leaves it untouched.
        if (open <= 0) {
            particle.remove();
        } else if (open < particle.getLifetime()) {
            particle.setLifetime(open); // end the streak where it stops being open
        }
    }
}
