package games.brennan.dungeontrain.mixin;

import net.minecraft.server.level.ChunkHolder;
import net.minecraft.server.level.ChunkMap;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Invoker for {@link ChunkMap}'s {@code getChunks()}, which iterates every
 * {@link ChunkHolder} the map currently tracks.
 */
@Mixin(ChunkMap.class)
public interface ChunkMapChunksInvoker {

    @Invoker("getChunks")
    Iterable<ChunkHolder> dungeontrain$getChunks();
}
