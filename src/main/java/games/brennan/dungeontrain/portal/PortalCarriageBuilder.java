package games.brennan.dungeontrain.portal;

import games.brennan.dungeontrain.train.CarriageDims;

/** Plain version of the mod's portal carriages: the corridor a portal carriage of the world's dims has. */
public final class PortalCarriageBuilder {

    /** Blocks of plug closing each end of a portal span. */
    static final int PLUG_DEPTH = 2;

    private PortalCarriageBuilder() {}

    public static PortalCarriageLayout layoutFor(CarriageDims dims, PortalCarriageRole role) {
        return new PortalCarriageLayout(dims.length(), dims.height(), dims.width());
    }

    public static int plugDepth() {
        return PLUG_DEPTH;
    }
}
