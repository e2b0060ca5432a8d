// Stand-in for Sable's ServerSubLevel: the server's sub-levels of each level, kept by id and found by plot.
package dev.ryanhcode.sable.sublevel;

import dev.ryanhcode.sable.sublevel.plot.LevelPlot;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;

public class ServerSubLevel extends SubLevel {
    private static final Map<ServerLevel, List<ServerSubLevel>> BY_LEVEL = new WeakHashMap<>();

    private ServerSubLevel(UUID id, LevelPlot plot) {
        super(id, plot);
    }

    /** Opens a sub-level over the plot box {@code min..max} of {@code level}, its pose placing the plot's {@code min} at {@code worldMin}. */
    public static synchronized ServerSubLevel allocate(ServerLevel level, UUID id, BlockPos min, BlockPos max, BlockPos worldMin) {
        ServerSubLevel sub = new ServerSubLevel(id, new LevelPlot(level, min, max));
        sub.position().set(worldMin.getX(), worldMin.getY(), worldMin.getZ());
        sub.pivot().set(min.getX(), min.getY(), min.getZ());
        sub.lastPivot().set(sub.pivot());
        BY_LEVEL.computeIfAbsent(level, l -> new ArrayList<>()).add(sub);
        return sub;
    }

    public static synchronized List<ServerSubLevel> all(ServerLevel level) {
        return List.copyOf(BY_LEVEL.getOrDefault(level, List.of()));
    }

    /** The live sub-level whose plot holds the chunk, or null. */
    public static ServerSubLevel at(ServerLevel level, ChunkPos chunk) {
        for (ServerSubLevel sub : all(level)) if (sub.getPlot().contains(chunk)) return sub;
        return null;
    }

    /** Where a player's hit at {@code world} lands: the plot block of the sub-level there, else {@code world} itself. */
    public static BlockPos hitAt(ServerLevel level, BlockPos world) {
        for (ServerSubLevel sub : all(level)) {
            org.joml.Vector3d p = sub.toPlot(new org.joml.Vector3d(world.getX() + 0.5, world.getY() + 0.5, world.getZ() + 0.5));
            BlockPos plot = BlockPos.containing(p.x, p.y, p.z);
            if (sub.getPlot().contains(plot)) return plot;
        }
        return world;
    }

    /** Removes the sub-level and clears its plot. */
    public void remove() {
        ServerLevel level = getPlot().getLevel();
        markRemoved();
        synchronized (ServerSubLevel.class) {
            BY_LEVEL.getOrDefault(level, new ArrayList<>()).remove(this);
        }
        for (BlockPos pos : List.copyOf(level.blockPositions())) {
            if (getPlot().contains(pos)) level.setBlock(pos, net.minecraft.world.level.block.Blocks.AIR.defaultBlockState(), 3);
        }
    }
}
