// Stand-in for Minecraft's BlockEntity: the extra data of a block at a position, with NeoForge's persistent data.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class BlockEntity {
    private final BlockPos pos;
    private BlockState state;
    private Level level;
    private final CompoundTag persistentData = new CompoundTag();
    private boolean changed;

    public BlockEntity(BlockPos pos, BlockState state) {
        this.pos = pos;
        this.state = state;
    }

    public BlockPos getBlockPos() { return pos; }

    public BlockState getBlockState() { return state; }

    public void setBlockState(BlockState state) { this.state = state; }

    public Level getLevel() { return level; }

    public void setLevel(Level level) { this.level = level; }

    public CompoundTag getPersistentData() { return persistentData; }

    /** Loads the block entity from its saved tag, as chunk and structure loading do. */
    public final void loadWithComponents(CompoundTag tag, HolderLookup.Provider lookup) {
        CompoundTag data = tag.getCompound("NeoForgeData");
        data.getAllKeys().forEach(k -> persistentData.put(k, data.get(k).copy()));
        loadAdditional(tag, lookup);
    }

    /** The block entity's own part of loading; none for a plain block entity. */
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider lookup) {
    }

    public void setChanged() { changed = true; }

    /** Whether {@link #setChanged()} was called since the level last saved it. */
    public boolean isChanged() { return changed; }
}
