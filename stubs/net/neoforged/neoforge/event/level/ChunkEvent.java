// Stand-in for NeoForge's ChunkEvent: Load is posted when a chunk of a level loads.
package net.neoforged.neoforge.event.level;

import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.bus.api.Event;

public abstract class ChunkEvent extends Event {
    private final LevelChunk chunk;

    protected ChunkEvent(LevelChunk chunk) {
        this.chunk = chunk;
    }

    public net.minecraft.world.level.chunk.ChunkAccess getChunk() { return chunk; }

    public net.minecraft.world.level.Level getLevel() { return chunk.getLevel(); }

    public static final class Load extends ChunkEvent {
        public Load(LevelChunk chunk) { super(chunk); }
    }
}
