// Stand-in for Minecraft's ChunkMap: the chunks a level holds loaded, those with blocks and those around players.
// A chunk loads the first time something reaches it, and NeoForge's ChunkEvent.Load is posted for it then.
// Its Mixin accessor (ChunkMapChunksInvoker) is implemented here, as the Mixin stand-in requires.
package net.minecraft.server.level;

import games.brennan.dungeontrain.mixin.ChunkMapChunksInvoker;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.ChunkEvent;

public final class ChunkMap implements ChunkMapChunksInvoker {
    private static final int PLAYER_RADIUS = 2;
    private final ServerLevel level;
    private final Map<ChunkPos, ChunkHolder> holders = new LinkedHashMap<>();

    ChunkMap(ServerLevel level) {
        this.level = level;
    }

    /** The loaded chunk at {@code pos}, or null. */
    LevelChunk loaded(ChunkPos pos) {
        ChunkHolder holder = holders.get(pos);
        return holder == null ? null : holder.getFullChunkFuture().join().value();
    }

    /** The chunk at {@code pos}, loaded now if it was not. */
    LevelChunk load(ChunkPos pos) {
        LevelChunk chunk = loaded(pos);
        if (chunk != null) return chunk;
        chunk = new LevelChunk(level, pos);
        holders.put(pos, new ChunkHolder(chunk));
        NeoForge.EVENT_BUS.post(new ChunkEvent.Load(chunk));
        return chunk;
    }

    protected Iterable<ChunkHolder> getChunks() {
        for (BlockPos pos : java.util.List.copyOf(level.blockPositions())) load(new ChunkPos(pos));
        for (Entity player : level.players()) {
            int cx = (int) Math.floor(player.getX()) >> 4, cz = (int) Math.floor(player.getZ()) >> 4;
            for (int dx = -PLAYER_RADIUS; dx <= PLAYER_RADIUS; dx++) {
                for (int dz = -PLAYER_RADIUS; dz <= PLAYER_RADIUS; dz++) {
                    load(new ChunkPos(cx + dx, cz + dz));
                }
            }
        }
        return java.util.List.copyOf(holders.values());
    }

    @Override public Iterable<ChunkHolder> dungeontrain$getChunks() { return getChunks(); }
}
