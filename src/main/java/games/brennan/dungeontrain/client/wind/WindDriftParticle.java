package games.brennan.dungeontrain.client.wind;

/** A particle that drifts with the wind. */
public interface WindDriftParticle {

    /** Starts the drift at once instead of easing into it. */
    void dungeontrain$primeDrift();
}
