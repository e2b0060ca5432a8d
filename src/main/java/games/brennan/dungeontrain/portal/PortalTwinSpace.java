package games.brennan.dungeontrain.portal;

import games.brennan.dungeontrain.worldgen.SunkZone;
import games.brennan.dungeontrain.worldgen.WorldGenCycle;
import games.brennan.dungeontrain.worldgen.legacy.preset.AmplifiedDrop;

import net.minecraft.server.level.ServerLevel;

/**
 * Plain version of the mod's twin space: where the portal rooms and dimensional carriages sit. It is the attic
 * over the sunk zone: the top of the world, as deep as the sunk zone's terrain was dropped.
 */
public final class PortalTwinSpace {

    private PortalTwinSpace() {}

    /** Whether a position lies in the level's twin space: over the sunk zone, in its attic band. */
    public static boolean isInside(ServerLevel level, int blockX, double y) {
        AmplifiedDrop drop = AmplifiedDrop.of(level);
        return drop.active() && SunkZone.contains(WorldGenCycle.fromConfig(), blockX)
            && amplifiedAttic(drop, level.getMaxBuildHeight()).contains((int) Math.floor(y));
    }

    /** The attic band: the top {@code drop.depth()} blocks below the build limit. */
    public static PortalTwinRegion amplifiedAttic(AmplifiedDrop drop, int maxBuildHeight) {
        return new PortalTwinRegion(maxBuildHeight - drop.depth(), maxBuildHeight);
    }
}
