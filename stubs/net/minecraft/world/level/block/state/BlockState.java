// Stand-in for Minecraft's BlockState: a block with its property values.
package net.minecraft.world.level.block.state;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;

public record BlockState(Block block, Map<String, Object> values) {
    public Block getBlock() { return block; }

    public boolean is(Block other) { return block == other; }

    public boolean isAir() { return block == net.minecraft.world.level.block.Blocks.AIR; }

    /** Every block of the stand-in is a full cube: any block but air holds up what stands on it. */
    public boolean isFaceSturdy(net.minecraft.world.level.Level level, net.minecraft.core.BlockPos pos, net.minecraft.core.Direction face) { return !isAir(); }

    public net.minecraft.world.phys.shapes.VoxelShape getCollisionShape(net.minecraft.world.level.Level level, net.minecraft.core.BlockPos pos) {
        return new net.minecraft.world.phys.shapes.VoxelShape(isAir());
    }

    /** Every block of the stand-in but air and liquids is solid. */
    public boolean isSolid() { return !isAir() && !(block instanceof net.minecraft.world.level.block.LiquidBlock); }

    public boolean hasBlockEntity() { return block instanceof net.minecraft.world.level.block.EntityBlock; }

    public boolean hasProperty(Property<?> property) { return values.containsKey(property.getName()); }

    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T getValue(Property<T> property) {
        if (!hasProperty(property)) throw new IllegalArgumentException("Cannot get property " + property.getName() + " of " + block);
        return (T) values.get(property.getName());
    }

    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
        Map<String, Object> next = new HashMap<>(values);
        next.put(property.getName(), value);
        return new BlockState(block, Map.copyOf(next));
    }
}
