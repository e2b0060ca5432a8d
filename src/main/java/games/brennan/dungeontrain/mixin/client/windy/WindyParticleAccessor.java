/*
 * Exposes protected Particle fields through generated getters and setters; callers cast a particle
 * to this interface, as the snowflake drift does, to read and set its sideways velocity.
 */
package games.brennan.dungeontrain.mixin.client.windy;

import net.minecraft.client.particle.Particle;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Reaches a particle's velocity, friction and collision, for adopting Windy's streaks. */
@Mixin(Particle.class)
public interface WindyParticleAccessor {

    @Accessor("xd")
    double dungeontrain$getXd();

    @Accessor("zd")
    double dungeontrain$getZd();

    @Accessor("xd")
    void dungeontrain$setXd(double xd);

    @Accessor("zd")
    void dungeontrain$setZd(double zd);

    /**
     * Friction and collision have setters only, so they can be overridden but not read.
     */
    @Accessor("friction")
    void dungeontrain$setFriction(float friction);

    @Accessor("hasPhysics")
    void dungeontrain$setHasPhysics(boolean hasPhysics);
}
