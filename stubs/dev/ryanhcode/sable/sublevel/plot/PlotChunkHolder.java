// Stand-in for Sable's PlotChunkHolder: one loaded chunk of a sub-level's plot.
package dev.ryanhcode.sable.sublevel.plot;

import net.minecraft.world.level.chunk.LevelChunk;

public record PlotChunkHolder(LevelChunk chunk) {
    public LevelChunk getChunk() { return chunk; }
}
