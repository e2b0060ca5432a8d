// Stand-in for JourneyMap's SnapshotChunkMD: a chunk read from a snapshot, drawn as a ChunkMD.
package journeymap.client.model.chunk;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

public class SnapshotChunkMD extends ChunkMD {
    public SnapshotChunkMD(Level level, ChunkPos pos) {
        super(level, pos);
    }
}
