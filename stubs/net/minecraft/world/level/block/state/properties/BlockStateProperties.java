// Stand-in for Minecraft's BlockStateProperties: the shared block-state properties the mod reads.
package net.minecraft.world.level.block.state.properties;

public final class BlockStateProperties {
    private BlockStateProperties() {}

    /** A standing head's or sign's turn, in sixteenths of a full turn. */
    public static final IntegerProperty ROTATION_16 = IntegerProperty.create("rotation", 0, 15);
    /** The side a block faces, one of the four horizontal ones. */
    public static final EnumProperty<net.minecraft.core.Direction> HORIZONTAL_FACING = EnumProperty.create("facing", net.minecraft.core.Direction.class);
    /** The half of a two-high block. */
    public static final EnumProperty<DoubleBlockHalf> DOUBLE_BLOCK_HALF = EnumProperty.create("half", DoubleBlockHalf.class);
}
