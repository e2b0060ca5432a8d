package games.brennan.dungeontrain.portal;

import dev.ryanhcode.sable.sublevel.plot.LevelPlot;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Plain version of the mod's train: a portal carriage's plot has a twin (its copy on the far
 * side of the portal), offset from it by a fixed amount; an edit of the carriage is made to the
 * twin too. Carriages without a twin are left alone.
 */
public final class PortalEditMirror {

    /** The offset from each mirrored plot to its twin. */
    private static final Map<LevelPlot, BlockPos> TWINS = new ConcurrentHashMap<>();

    private PortalEditMirror() {}

    public static void onCarriageBlockChanged(ServerLevel level, LevelPlot plot, int x, int y, int z, BlockState newState) {
        BlockPos offset = TWINS.get(plot);
        if (offset == null) return;
        BlockPos twin = new BlockPos(x + offset.getX(), y + offset.getY(), z + offset.getZ());
        if (!level.getBlockState(twin).equals(newState)) level.setBlock(twin, newState, 3);
    }
}
