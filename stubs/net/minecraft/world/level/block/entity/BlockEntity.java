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

    /** The saved tag: persistent data and the block entity's own part. */
    public final CompoundTag saveWithoutMetadata(HolderLookup.Provider lookup) {
        CompoundTag tag = new CompoundTag();
        if (!persistentData.isEmpty()) tag.put("NeoForgeData", persistentData.copy());
        saveAdditional(tag, lookup);
        return tag;
    }

    /** The saved tag with the block entity's position. */
    public final CompoundTag saveWithFullMetadata(HolderLookup.Provider lookup) {
        CompoundTag tag = saveWithoutMetadata(lookup);
        tag.putInt("x", pos.getX());
        tag.putInt("y", pos.getY());
        tag.putInt("z", pos.getZ());
        return tag;
    }

    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider lookup) {
    }

    public void setChanged() { changed = true; }

    /** Whether {@link #setChanged()} was called since the level last saved it. */
    public boolean isChanged() { return changed; }
}
