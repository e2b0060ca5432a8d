package games.brennan.dungeontrain.client.wind;

import games.brennan.dungeontrain.wind.WindSample;

import net.minecraft.client.Minecraft;
import net.minecraft.client.ParticleStatus;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/**
 * Ambient-wind snowflake spawning: flakes are released upwind of the camera so they stream past
 * it, and drift with the wind via {@link WindDriftParticle}.
 *
 * <p>Spawn volume scales with the wind ({@link #flakesPerTick}) and fades out toward calm.
 */
final class WindSnowflakes {

    private WindSnowflakes() {}

    /** Flakes per tick per unit of ambient push. */
    static final double RATE_PER_PUSH = 150.0;
    /** Absolute per-tick ceiling. */
    static final double MAX_PER_TICK = 4.0;
    /** Spawn volume: flakes start up to this far upwind of the camera, this far to either side
     *  of the wind line, and from below to above the camera. */
    private static final double UPWIND_MAX = 8.0;
    private static final double SPREAD = 7.0;
    private static final double BELOW = 2.0;
    private static final double ABOVE = 6.0;

    /**
     * One tick of snow spawning. {@code visual} is the wind sample to follow (unit
     * {@code dirX}/{@code dirZ}). Nothing spawns in calm or clear weather, with minimal particles,
     * below the motion-blocking surface, outside snowing biomes, or where ambient wind is sheltered.
     */
    static void tick(Minecraft mc, ClientLevel level, WindSample visual) {
        if (visual.isCalm()) return;

        if (!level.isRaining()) return;

        ParticleStatus status = mc.options.particles().get();
        if (status == ParticleStatus.MINIMAL) return;

        double expected = flakesPerTick(visual.strength(), level.getRainLevel(1.0F));
        if (status == ParticleStatus.DECREASED) expected *= 0.5;
        if (expected <= 0.0) return;

        RandomSource r = level.random;
        // Fractional rate → integer spawns; the fractional part is a coin flip.
        int n = (int) expected + (r.nextDouble() < expected - Math.floor(expected) ? 1 : 0);
        if (n == 0) return;

        Vec3 cam = mc.gameRenderer.getMainCamera().getPosition();
        double dx = visual.dirX();
        double dz = visual.dirZ();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();

        for (int i = 0; i < n; i++) {
            double back = r.nextDouble() * UPWIND_MAX;
            double side = (r.nextDouble() * 2.0 - 1.0) * SPREAD;
            double x = cam.x - dx * back - dz * side;
            double z = cam.z - dz * back + dx * side;
            double y = cam.y - BELOW + r.nextDouble() * (ABOVE + BELOW);

            pos.set(x, y, z);
            if (!snowingAt(level, pos)) continue;
            if (AmbientWind.sheltered(level, x, y, z)) continue;

            Particle p = mc.particleEngine.createParticle(
                    ParticleTypes.SNOWFLAKE, x, y, z, 0.0, -0.05, 0.0);
            // Start the wind drift right away for flakes that support it.
            if (p instanceof WindDriftParticle drift) drift.dungeontrain$primeDrift();
        }
    }

    /**
     * Flakes spawned per tick at this ambient push and rain level: the push-scaled rate, capped at
     * {@link #MAX_PER_TICK}, faded toward calm and scaled by the rain level clamped to [0, 1].
     */
    static double flakesPerTick(double push, float rainLevel) {
        double base = Math.min(MAX_PER_TICK, Math.max(0.0, push) * RATE_PER_PUSH);
        return base * WindFeelMath.calmFade(push) * Math.max(0.0F, Math.min(1.0F, rainLevel));
    }

    /**
     * True where the position is not below the motion-blocking surface and the biome
     * precipitates snow there.
     */
    private static boolean snowingAt(ClientLevel level, BlockPos pos) {
        if (pos.getY() < level.getHeight(Heightmap.Types.MOTION_BLOCKING, pos.getX(), pos.getZ()))
            return false;
        return level.getBiome(pos).value().getPrecipitationAt(pos) == Biome.Precipitation.SNOW;
    }
}
