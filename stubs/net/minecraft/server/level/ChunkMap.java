// Stand-in for Minecraft's ChunkMap: the chunks a level holds loaded, those with blocks and those around players.
// Its Mixin accessor (ChunkMapChunksInvoker) is implemented here, as the Mixin stand-in requires.
package net.minecraft.server.level;

import games.brennan.dungeontrain.mixin.ChunkMapChunksInvoker;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;

public final class ChunkMap implements ChunkMapChunksInvoker {
    private static final int PLAYER_RADIUS = 2;
    private final ServerLevel level;
    private final Map<ChunkPos, ChunkHolder> holders = new LinkedHashMap<>();

    ChunkMap(ServerLevel level) {
        this.level = level;
    }

    protected Iterable<ChunkHolder> getChunks() {
        for (BlockPos pos : level.blockPositions()) holders.computeIfAbsent(new ChunkPos(pos), ChunkHolder::new);
        for (Entity player : level.players()) {
            int cx = (int) Math.floor(player.getX()) >> 4, cz = (int) Math.floor(player.getZ()) >> 4;
            for (int dx = -PLAYER_RADIUS; dx <= PLAYER_RADIUS; dx++) {
                for (int dz = -PLAYER_RADIUS; dz <= PLAYER_RADIUS; dz++) {
                    holders.computeIfAbsent(new ChunkPos(cx + dx, cz + dz), ChunkHolder::new);
                }
            }
        }
        return holders.values();
    }

    @Override public Iterable<ChunkHolder> dungeontrain$getChunks() { return getChunks(); }
}
