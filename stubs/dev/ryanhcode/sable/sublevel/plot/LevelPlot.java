// Stand-in for Sable's LevelPlot: the box of its level, far from the world, that holds a sub-level's blocks.
package dev.ryanhcode.sable.sublevel.plot;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.state.BlockState;

public final class LevelPlot {
    private final ServerLevel level;
    private final BlockPos min;
    private final BlockPos max;

    public LevelPlot(ServerLevel level, BlockPos min, BlockPos max) {
        this.level = level;
        this.min = min;
        this.max = max;
    }

    public ServerLevel getLevel() { return level; }

    public BlockPos getMin() { return min; }

    public BlockPos getMax() { return max; }

    public boolean contains(BlockPos pos) {
        return pos.getX() >= min.getX() && pos.getX() <= max.getX() && pos.getY() >= min.getY() && pos.getY() <= max.getY()
            && pos.getZ() >= min.getZ() && pos.getZ() <= max.getZ();
    }

    public boolean contains(ChunkPos chunk) {
        return chunk.x() >= min.getX() >> 4 && chunk.x() <= max.getX() >> 4 && chunk.z() >= min.getZ() >> 4 && chunk.z() <= max.getZ() >> 4;
    }

    public BlockState getBlockState(BlockPos pos) { return level.getBlockState(pos); }

    /** The plot's chunks that are loaded now. */
    public java.util.List<PlotChunkHolder> getLoadedChunks() {
        java.util.List<PlotChunkHolder> out = new java.util.ArrayList<>();
        for (int x = min.getX() >> 4; x <= max.getX() >> 4; x++) {
            for (int z = min.getZ() >> 4; z <= max.getZ() >> 4; z++) {
                net.minecraft.world.level.chunk.LevelChunk chunk = level.getChunkSource().getChunkNow(x, z);
                if (chunk != null) out.add(new PlotChunkHolder(chunk));
            }
        }
        return out;
    }
}
