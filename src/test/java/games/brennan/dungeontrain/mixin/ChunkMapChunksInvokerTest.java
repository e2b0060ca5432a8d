/*
 * Checks that the ChunkMapChunksInvoker mixin exposes the chunk map's loaded chunk holders. It
 * loads a far chunk by writing a block there, then looks for that chunk and the chunk at the
 * origin in the list.
 */
package games.brennan.dungeontrain.mixin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import games.brennan.dungeontrain.TestGame;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ChunkHolder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

class ChunkMapChunksInvokerTest {
    @Test
    void listsTheLoadedChunksThroughTheInvoker() {
        ServerLevel level = TestGame.get().server().overworld();
        // Block x 1000 and z -1000 fall in chunk 1000 >> 4 = 62 and -1000 >> 4 = -63; flag 3
        // updates neighbours and notifies clients.
        level.setBlock(new BlockPos(1000, 64, -1000), Blocks.STONE.defaultBlockState(), 3);
        List<ChunkPos> loaded = new ArrayList<>();
        // The cast goes through Object because ChunkMap does not declare the mixin interface at
        // compile time.
        for (ChunkHolder h : ((ChunkMapChunksInvoker) (Object) level.getChunkSource().chunkMap).dungeontrain$getChunks()) {
            loaded.add(h.getPos());
        }
        assertTrue(loaded.contains(new ChunkPos(62, -63)), "the chunk with the block");
        assertTrue(loaded.contains(new ChunkPos(0, 0)), "the chunk around the player");
    }
}
