// Stand-in for Minecraft's ServerChunkCache: gives access to the level's chunk map and its loaded chunks.
package net.minecraft.server.level;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;

public final class ServerChunkCache {
    public final ChunkMap chunkMap;

    ServerChunkCache(ServerLevel level) {
        this.chunkMap = new ChunkMap(level);
    }

    /** The chunk when it is loaded, else null. */
    public LevelChunk getChunkNow(int x, int z) { return chunkMap.loaded(new ChunkPos(x, z)); }
}
