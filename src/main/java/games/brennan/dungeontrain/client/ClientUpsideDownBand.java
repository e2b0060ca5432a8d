package games.brennan.dungeontrain.client;

import games.brennan.dungeontrain.portal.PortalTwinRegion;
import games.brennan.dungeontrain.portal.PortalTwinSpace;
import games.brennan.dungeontrain.worldgen.SunkZone;
import games.brennan.dungeontrain.worldgen.WorldGenCycle;
import games.brennan.dungeontrain.worldgen.legacy.preset.AmplifiedDrop;

import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;

/**
 * The client's view of the upside-down band: the attic over the sunk zone, where the portal twin
 * spaces sit. In single-player the client reads it from the integrated server's overworld.
 */
public final class ClientUpsideDownBand {

    private ClientUpsideDownBand() {}

    /** True when the block at {@code blockX}, {@code y} lies in the upside-down band. */
    public static boolean isInBand(int blockX, double y) {
        ServerLevel overworld = overworld();
        return overworld != null && PortalTwinSpace.isInside(overworld, blockX, y);
    }

    /** True inside a portal twin space (a "dimensional carriage"). */
    public static boolean isInPortalTwinSpace(int blockX, int blockY) {
        ServerLevel overworld = overworld();
        return overworld != null && PortalTwinSpace.isInside(overworld, blockX, blockY);
    }

    /** The sunk zone's attic over {@code blockX}, or {@code null} there is none; {@code level} is Distant Horizons' level. */
    public static PortalTwinRegion sunkAtticFor(Object level, Integer blockX) {
        ServerLevel overworld = overworld();
        if (overworld == null || !SunkZone.contains(WorldGenCycle.fromConfig(), blockX)) return null;
        AmplifiedDrop drop = AmplifiedDrop.of(overworld);
        return drop.active() ? PortalTwinSpace.amplifiedAttic(drop, overworld.getMaxBuildHeight()) : null;
    }

    private static ServerLevel overworld() {
        MinecraftServer server = Minecraft.getInstance().getSingleplayerServer();
        return server == null ? null : server.overworld();
    }
}
