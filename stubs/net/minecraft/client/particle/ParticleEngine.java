// Stand-in for Minecraft's ParticleEngine: makes particles (snowflakes as such), keeps the live ones and ticks them.
package net.minecraft.client.particle;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;

/**
 * Every type makes a particle, plain unless snowflake; Minecraft asks the type's registered
 * provider, which may give null.
 */
public final class ParticleEngine {
    private final List<Particle> particles = new ArrayList<>();

    public Particle createParticle(ParticleOptions type, double x, double y, double z, double xd, double yd, double zd) {
        Particle p = type == ParticleTypes.SNOWFLAKE ? new SnowflakeParticle(Minecraft.getInstance().level, x, y, z, xd, yd, zd)
            : new Particle(Minecraft.getInstance().level, x, y, z, xd, yd, zd);
        p.options = type;
        add(p);
        return p;
    }

    public void add(Particle particle) { particles.add(particle); }

    /** The live particles. */
    public List<Particle> particles() { return List.copyOf(particles); }

    public void tick() {
        particles.forEach(Particle::tick);
        particles.removeIf(p -> !p.isAlive());
    }
}
