// Stand-in for Minecraft's ChunkHolder: the server's handle on one loaded chunk.
package net.minecraft.server.level;

import java.util.concurrent.CompletableFuture;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;

public final class ChunkHolder {
    public static final ChunkResult<LevelChunk> UNLOADED_LEVEL_CHUNK = new ChunkResult<>(null);
    private final LevelChunk chunk;

    public ChunkHolder(LevelChunk chunk) {
        this.chunk = chunk;
    }

    public ChunkPos getPos() { return chunk.getPos(); }

    /** Every chunk of the stand-in is whole as soon as it is held. */
    public CompletableFuture<ChunkResult<LevelChunk>> getFullChunkFuture() {
        return CompletableFuture.completedFuture(new ChunkResult<>(chunk));
    }
}
