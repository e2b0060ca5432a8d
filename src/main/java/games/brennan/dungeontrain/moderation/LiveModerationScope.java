package games.brennan.dungeontrain.moderation;

/**
 * The shared answer to "is stream moderation in force?" for each
 * enforcement point. A dev force turns every gate on.
 */
public final class LiveModerationScope {

    /** The dev force; when set, every gate below reports active. */
    public static volatile boolean devForce;

    private LiveModerationScope() {}

    /**
     * Server-side: active whenever anyone is live.
     */
    public static boolean serverActive(boolean anyoneLive) {
        return anyoneLive || devForce;
    }

    /**
     * Client-side strike gate: active when anyone is live or this player
     * wears a TV.
     */
    public static boolean clientStrikeActive(boolean anyoneLive, boolean wearingTv) {
        return anyoneLive || wearingTv || devForce;
    }

    /**
     * Client-side: active when this client is streaming or its bridge is
     * connected.
     */
    public static boolean clientActive(boolean streaming, boolean bridgeConnected) {
        return streaming || bridgeConnected || devForce;
    }

    /**
     * Client-side: whether the book's stream field is active; follows only
     * the streaming state.
     */
    public static boolean bookFieldActive(boolean streaming) {
        return streaming || devForce;
    }
}
