// Stand-in for Minecraft's ChunkMap: the chunks a level holds loaded: those with blocks, those around players
// (unless skipPlayer leaves a player out) and those under an unexpired region ticket. A chunk loads when something
// first reaches it, and NeoForge's ChunkEvent.Load is posted for it then; an unloaded chunk keeps its data (as saved)
// for when it loads again.
// Its Mixin accessor (ChunkMapChunksInvoker) is implemented here, as the Mixin stand-in requires.
package net.minecraft.server.level;

import games.brennan.dungeontrain.mixin.ChunkMapChunksInvoker;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.fml.loading.MixinCallbacks;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.ChunkEvent;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

public final class ChunkMap implements ChunkMapChunksInvoker {
    private final ServerLevel level;
    private final Map<ChunkPos, ChunkHolder> holders = new LinkedHashMap<>();
    /** Every chunk ever loaded, as its saved data stands while it is unloaded. */
    private final Map<ChunkPos, LevelChunk> saved = new HashMap<>();
    /** Ticketed chunks and the game time their ticket runs out. */
    final Map<ChunkPos, Long> tickets = new HashMap<>();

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
        chunk = saved.computeIfAbsent(pos, p -> new LevelChunk(level, p));
        holders.put(pos, new ChunkHolder(chunk));
        NeoForge.EVENT_BUS.post(new ChunkEvent.Load(chunk));
        return chunk;
    }

    protected Iterable<ChunkHolder> getChunks() {
        Set<ChunkPos> wanted = new LinkedHashSet<>();
        for (BlockPos pos : level.blockPositions()) wanted.add(new ChunkPos(pos));
        int radius = level.getServer().getPlayerList().getViewDistance();
        for (ServerPlayer player : level.getServer().getPlayerList().getPlayers()) {
            if (player.level() != level || skipPlayer(player)) continue;
            addSquare(wanted, player.chunkPosition(), radius);
        }
        tickets.values().removeIf(until -> until < level.getGameTime());
        wanted.addAll(tickets.keySet());
        holders.keySet().retainAll(wanted);
        for (ChunkPos pos : wanted) load(pos);
        return java.util.List.copyOf(holders.values());
    }

    /** Whether the player's own view loads no chunks: a spectator's doesn't. */
    boolean skipPlayer(ServerPlayer player) {
        CallbackInfoReturnable<Boolean> cir = new CallbackInfoReturnable<>("skipPlayer", true, player.isSpectator());
        MixinCallbacks.inject(ChunkMap.class, "skipPlayer", "RETURN", this, cir, player);
        return cir.getReturnValueZ();
    }

    static void addSquare(Set<ChunkPos> out, ChunkPos c, int radius) {
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) out.add(new ChunkPos(c.x() + dx, c.z() + dz));
        }
    }

    @Override public Iterable<ChunkHolder> dungeontrain$getChunks() { return getChunks(); }
}
