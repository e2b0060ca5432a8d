package games.brennan.dungeontrain.client;

import games.brennan.dungeontrain.portal.PortalSealPlane;

/**
 * Plain version of the mod's portal seal on the client: the live cut. The portal engine that seals a room is
 * not part of this source, so the cut stays unsealed.
 */
public final class ClientPortalSeal {

    private static volatile PortalSealPlane.Cut cut = PortalSealPlane.Cut.NONE;

    private ClientPortalSeal() {}

    public static PortalSealPlane.Cut cut() {
        return cut;
    }
}
