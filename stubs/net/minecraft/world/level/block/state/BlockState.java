// Stand-in for Minecraft's BlockState: a block with its property values.
package net.minecraft.world.level.block.state;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.shapes.VoxelShape;

public record BlockState(Block block, Map<String, Object> values) {
    public Block getBlock() { return block; }

    public boolean is(Block other) { return block == other; }

    public boolean isAir() { return block == net.minecraft.world.level.block.Blocks.AIR; }

    /** Every block of the stand-in is a full cube: any block but air holds up what stands on it. */
    public boolean isFaceSturdy(net.minecraft.world.level.Level level, net.minecraft.core.BlockPos pos, net.minecraft.core.Direction face) { return !isAir(); }

    /** Air and fluids have no collision; every other block is a whole cube. */
    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) {
        return isAir() || block instanceof LiquidBlock ? VoxelShape.EMPTY : VoxelShape.BLOCK;
    }

    public float getDestroySpeed(BlockGetter level, BlockPos pos) { return block.defaultDestroyTime(); }

    /** Every block of the stand-in but air and liquids is solid. */
    public boolean isSolid() { return !isAir() && !(block instanceof LiquidBlock); }

    public boolean hasBlockEntity() { return block instanceof EntityBlock; }

    public boolean requiresCorrectToolForDrops() { return block.requiresCorrectToolForDrops(); }

    /**
     * Counts only set values; Minecraft counts each of the block's properties.
     */
    public boolean hasProperty(Property<?> property) { return values.containsKey(property.getName()); }

    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T getValue(Property<T> property) {
        if (!hasProperty(property)) throw new IllegalArgumentException("Cannot get property " + property.getName() + " of " + block);
        return (T) values.get(property.getName());
    }

    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
        if (!block.hasStateProperty(property.getName())) throw new IllegalArgumentException("Cannot set property " + property.getName() + " as it does not exist in " + block);
        Map<String, Object> next = new HashMap<>(values);
        // Any value is kept; Minecraft throws for one out of range.
        next.put(property.getName(), value);
        return new BlockState(block, Map.copyOf(next));
    }
}
