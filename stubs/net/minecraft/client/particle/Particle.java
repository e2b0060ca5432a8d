// Stand-in for Minecraft's Particle: a position, velocity, friction, colour, size and lifetime, moved each tick by the particle engine.
package net.minecraft.client.particle;

import games.brennan.dungeontrain.mixin.client.windy.WindyParticleAccessor;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.world.phys.Vec3;

/**
 * Each tick it moves by its velocity, then friction slows it, until age passes lifetime; unlike
 * Minecraft there is no gravity, hasPhysics does nothing, and lifetime starts at a fixed 60, not a
 * random value.
 */
public class Particle implements WindyParticleAccessor {
    protected final ClientLevel level;
    protected double x, y, z, xd, yd, zd;
    protected float friction = 0.98F;
    protected boolean hasPhysics = true;
    protected int lifetime = 60;
    protected int age;
    protected float rCol = 1, gCol = 1, bCol = 1, quadSize = 0.1F;
    private boolean removed;
    /** What the engine made it as. */
    public ParticleOptions options;

    public Particle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
        this.level = level;
        this.x = x;
        this.y = y;
        this.z = z;
        this.xd = xd;
        this.yd = yd;
        this.zd = zd;
    }

    public Particle scale(float scale) { quadSize *= scale; return this; }

    public void setColor(float r, float g, float b) { rCol = r; gCol = g; bCol = b; }

    public Vec3 getPos() { return new Vec3(x, y, z); }

    public int getLifetime() { return lifetime; }

    public void setLifetime(int lifetime) { this.lifetime = lifetime; }

    public void remove() { removed = true; }

    public boolean isAlive() { return !removed; }

    public void tick() {
        if (age++ >= lifetime) { remove(); return; }
        x += xd;
        y += yd;
        z += zd;
        xd *= friction;
        yd *= friction;
        zd *= friction;
    }

    @Override public double dungeontrain$getXd() { return xd; }
    @Override public double dungeontrain$getZd() { return zd; }
    @Override public void dungeontrain$setXd(double xd) { this.xd = xd; }
    @Override public void dungeontrain$setZd(double zd) { this.zd = zd; }
    @Override public void dungeontrain$setFriction(float friction) { this.friction = friction; }
    @Override public void dungeontrain$setHasPhysics(boolean hasPhysics) { this.hasPhysics = hasPhysics; }
}
