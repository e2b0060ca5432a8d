package games.brennan.dungeontrain.client;

/**
 * The client's view of the upside-down band. Portal twin spaces are placed by the portal code,
 * which is not part of this source, so the client knows of none.
 */
public final class ClientUpsideDownBand {

    private ClientUpsideDownBand() {}

    /** True inside a portal twin space (a "dimensional carriage"). */
    public static boolean isInPortalTwinSpace(int blockX, int blockY) {
        return false;
    }
}
