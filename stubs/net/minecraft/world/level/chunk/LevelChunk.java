// Stand-in for Minecraft's LevelChunk: one 16x16 column of a level, its block entities and NeoForge's data attachments.
package net.minecraft.world.level.chunk;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.attachment.AttachmentType;

public class LevelChunk extends ChunkAccess {
    private final Level level;
    private final ChunkPos pos;
    private final Map<AttachmentType<?>, Object> attachments = new HashMap<>();

    public LevelChunk(Level level, ChunkPos pos) {
        this.level = level;
        this.pos = pos;
    }

    public Level getLevel() { return level; }

    public ChunkPos getPos() { return pos; }

    /** The block entities of the level that stand in this chunk. */
    public Map<BlockPos, BlockEntity> getBlockEntities() {
        Map<BlockPos, BlockEntity> out = new LinkedHashMap<>();
        for (BlockPos p : level.blockPositions()) {
            BlockEntity be = level.getBlockEntity(p);
            if (be != null && new ChunkPos(p).equals(pos)) out.put(p, be);
        }
        return out;
    }

    public Set<BlockPos> getBlockEntitiesPos() { return getBlockEntities().keySet(); }

    /**
     * The creation type is ignored here, whereas Minecraft's chunk can create a missing block
     * entity when asked for IMMEDIATE.
     */
    public BlockEntity getBlockEntity(BlockPos p, EntityCreationType creation) { return level.getBlockEntity(p); }

    @SuppressWarnings("unchecked")
    public <T> T getData(AttachmentType<T> type) { return (T) attachments.computeIfAbsent(type, t -> type.defaultValue()); }

    @SuppressWarnings("unchecked")
    public <T> T setData(AttachmentType<T> type, T value) { return (T) attachments.put(type, value); }

    public enum EntityCreationType { IMMEDIATE, QUEUED, CHECK }
}
