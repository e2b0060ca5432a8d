package games.brennan.dungeontrain.portal;

import net.minecraft.server.level.ServerLevel;

/**
 * Plain version of the mod's train: which carriage groups are portal groups. The plain train
 * stamps plain floors only and builds no portal carriage, so none of its groups is one.
 */
public final class PortalCarriageSelection {

    private PortalCarriageSelection() {}

    public static boolean isPortalGroup(ServerLevel level, int pIdx) {
        return false;
    }
}
