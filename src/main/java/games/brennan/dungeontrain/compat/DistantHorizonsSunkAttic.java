package games.brennan.dungeontrain.compat;

import games.brennan.dungeontrain.portal.PortalTwinRegion;
import games.brennan.dungeontrain.portal.PortalTwinSpace;
import games.brennan.dungeontrain.world.DungeonTrainWorldData;
import games.brennan.dungeontrain.worldgen.SunkZone;
import games.brennan.dungeontrain.worldgen.WorldGenCycle;
import games.brennan.dungeontrain.worldgen.legacy.preset.AmplifiedDrop;

import java.util.function.BiFunction;
import java.util.function.BooleanSupplier;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Map a visible Distant Horizons chunk back to the Amplified sunk-region attic.
 *
 * <p>On a fixed tick cadence the server records the running overworld and its
 * attic. Callers only do a range check against that snapshot; on the client a
 * resolver supplied at setup answers instead.</p>
 */
public final class DistantHorizonsSunkAttic {

    /** Columns per Minecraft chunk. */
    private static final int CHUNK = 16;

    /** Refresh attic knowledge once per second. */
    private static final int REFRESH_TICKS = 20;

    /** Server-side running-world cache, refreshed on the tick cadence above. */
    private record ServerSnapshot(ServerLevel overworld, PortalTwinRegion attic) {}

    private static volatile ServerSnapshot serverSnapshot = null;
    private static volatile BiFunction<Object, Integer, PortalTwinRegion> clientResolver = (l, x) -> null;

    /** Runtime gate so DH compatibility can be disabled without unloading code. */
    private static volatile BooleanSupplier enabled = () -> true;

    private static int ticksToRefresh = 0;

    private DistantHorizonsSunkAttic() {}

    public static void register() {
        NeoForge.EVENT_BUS.addListener(DistantHorizonsSunkAttic::onServerTick);
        NeoForge.EVENT_BUS.addListener(DistantHorizonsSunkAttic::onServerStopped);
    }

    /** Install the lookup used for non-server levels. */
    public static void setClientResolver(BiFunction<Object, Integer, PortalTwinRegion> resolver) {
        clientResolver = resolver;
    }

    /** Set the toggle that gates {@link #atticForChunk}. */
    public static void setEnabled(BooleanSupplier toggle) {
        enabled = toggle;
    }

    /** Return the attic to suppress for {@code chunkX}, or {@code null} to render normally. */
    public static PortalTwinRegion atticForChunk(Object level, int chunkX) {
        if (!enabled.getAsBoolean()) return null;
        int minX = chunkX * CHUNK;
        int maxX = minX + CHUNK - 1;
        if (level instanceof ServerLevel server) {
            ServerSnapshot snap = serverSnapshot;
            if (snap == null || snap.overworld() != server) return null;
            WorldGenCycle cycle = WorldGenCycle.fromConfig();
            return SunkZone.contains(cycle, minX) || SunkZone.contains(cycle, maxX)
                    ? snap.attic() : null;
        }
        PortalTwinRegion attic = clientResolver.apply(level, minX);
        return attic != null ? attic : clientResolver.apply(level, maxX);
    }

    /** True when {@code y} lies inside the given attic. */
    public static boolean hides(PortalTwinRegion attic, int y) {
        return attic != null && attic.contains(y);
    }

    private static void onServerTick(ServerTickEvent.Post event) {
        if (--ticksToRefresh > 0) return;
        ticksToRefresh = REFRESH_TICKS;

        ServerLevel overworld = event.getServer().getLevel(Level.OVERWORLD);
        serverSnapshot = overworld == null ? null : snapshot(overworld);
    }

    private static ServerSnapshot snapshot(ServerLevel overworld) {
        if (!DungeonTrainWorldData.get(overworld).startsWithTrain()) return null;
        AmplifiedDrop drop = AmplifiedDrop.of(overworld);
        if (!drop.active()) return null;
        return new ServerSnapshot(overworld, PortalTwinSpace.amplifiedAttic(drop, overworld.getMaxBuildHeight()));
    }

    private static void onServerStopped(ServerStoppedEvent event) {
        serverSnapshot = null;
        ticksToRefresh = 0;
    }
}
