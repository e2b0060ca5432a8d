// Stand-in for Minecraft's Blocks: the vanilla blocks the mod and the host use.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

public final class Blocks {
    private Blocks() {}

    public static final Block AIR = register("air", new Block(0.0F, false, null));
    public static final Block STONE = register("stone", new Block(1.5F, true, "pickaxe"));
    public static final Block CHEST = register("chest", new ChestBlock());
    public static final Block WATER = register("water", new LiquidBlock(FluidTags.WATER));
    /**
     * A plain block in this stub, with no block entity and drops without any tool, unlike
     * Minecraft's Ender Chest, which has a block entity and needs a pickaxe.
     */
    public static final Block ENDER_CHEST = register("ender_chest", new Block(22.5F, false, "pickaxe"));

    public static final Block STRUCTURE_VOID = register("structure_void", new Block());
    public static final Block LAVA = register("lava", new LiquidBlock(FluidTags.LAVA));
    public static final Block PLAYER_HEAD = register("player_head", new Block() {
        @Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
            builder.add(net.minecraft.world.level.block.state.properties.BlockStateProperties.ROTATION_16);
        }
        {
            registerDefaultState(defaultBlockState().setValue(net.minecraft.world.level.block.state.properties.BlockStateProperties.ROTATION_16, 0));
        }
    });
    public static final Block OAK_PLANKS = register("oak_planks", new Block());
    /**
     * Its states hold only the half here, while Minecraft's door states also hold facing, open,
     * hinge and powered.
     */
    public static final Block OAK_DOOR = register("oak_door", new Block() {
        @Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
            builder.add(net.minecraft.world.level.block.state.properties.BlockStateProperties.DOUBLE_BLOCK_HALF);
        }
        {
            registerDefaultState(defaultBlockState().setValue(net.minecraft.world.level.block.state.properties.BlockStateProperties.DOUBLE_BLOCK_HALF,
                    net.minecraft.world.level.block.state.properties.DoubleBlockHalf.LOWER));
        }
    });
    /** A fence: an arm toward each side that joins a neighbour. */
    public static final Block OAK_FENCE = register("oak_fence", new Block() {
        // No waterlogged property here, unlike Minecraft's fence.
        @Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
            for (String side : new String[] {"north", "east", "south", "west"}) builder.add(net.minecraft.world.level.block.state.properties.BooleanProperty.create(side));
        }
        {
            for (String side : new String[] {"north", "east", "south", "west"}) {
                registerDefaultState(defaultBlockState().setValue(net.minecraft.world.level.block.state.properties.BooleanProperty.create(side), false));
            }
        }
    });
    /** A crop that grows with its age. */
    public static final Block SUGAR_CANE = register("sugar_cane", new Block() {
        @Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
            builder.add(net.minecraft.world.level.block.state.properties.IntegerProperty.create("age", 0, 15));
        }
        {
            registerDefaultState(defaultBlockState().setValue(net.minecraft.world.level.block.state.properties.IntegerProperty.create("age", 0, 15), 0));
        }
    });
    public static final VaultBlock VAULT = register("vault", new VaultBlock());

    public static <T extends Block> T register(String name, T block) {
        return BuiltInRegistries.BLOCK.register(ResourceLocation.withDefaultNamespace(name), block);
    }
}
