// Stand-in for the Windy mod's wind streak particle: a streak that flies with the wind, drawn as one or more copies.
package xyz.bonfiremc.windy.particle;

import games.brennan.dungeontrain.client.wind.WindyStreakCopies;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;

public class WindParticle extends Particle implements WindyStreakCopies {
    private int copies = 1;
    private long seed;

    public WindParticle(ClientLevel level, double x, double y, double z, double xd, double zd) {
        super(level, x, y, z, xd, 0.0, zd);
        this.lifetime = 40;
    }

    /** How many streaks this particle draws. */
    public int copies() { return copies; }

    @Override public void dungeontrain$setCopies(int copies, long seed) {
        this.copies = copies;
        this.seed = seed;
    }
}
