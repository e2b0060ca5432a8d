// Stand-in for Minecraft's ServerChunkCache: gives access to the level's chunk map and its loaded chunks, and takes region tickets.
package net.minecraft.server.level;

import java.util.LinkedHashSet;
import java.util.Set;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;

public final class ServerChunkCache {
    public final ChunkMap chunkMap;
    private final ServerLevel level;

    ServerChunkCache(ServerLevel level) {
        this.level = level;
        this.chunkMap = new ChunkMap(level);
    }

    /** Keeps the chunks within {@code radius} of {@code pos} loaded for the ticket type's lifespan. */
    public <T> void addRegionTicket(TicketType<T> type, ChunkPos pos, int radius, T value) {
        Set<ChunkPos> chunks = new LinkedHashSet<>();
        ChunkMap.addSquare(chunks, pos, radius);
        for (ChunkPos c : chunks) chunkMap.tickets.merge(c, level.getGameTime() + type.timeout(), Math::max);
    }

    /** Re-syncs the player's chunk tracking; here the chunk map reads the players afresh each time. */
    public void move(ServerPlayer player) {}

    /** The chunk when it is loaded, else null. */
    public LevelChunk getChunkNow(int x, int z) { return chunkMap.loaded(new ChunkPos(x, z)); }
}
