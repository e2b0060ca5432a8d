/*
 * Registers the mod's photograph frame and painting marker blocks, plus an item that places the
 * frame, under the dungeontrain namespace. The holders only resolve once register hands both
 * deferred registers to the mod event bus, so it must be called during mod setup, before any
 * holder's get().
 */
package games.brennan.dungeontrain.registry;

import games.brennan.dungeontrain.block.PhotographFrameBlock;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** The mod's blocks and the items that place them, registered on the mod bus. */
public final class ModBlocks {
    private static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(Registries.BLOCK, "dungeontrain");
    private static final DeferredRegister<Item> ITEMS = DeferredRegister.create(Registries.ITEM, "dungeontrain");

    public static final DeferredHolder<Block, PhotographFrameBlock> PHOTOGRAPH_FRAME =
        BLOCKS.register("photograph_frame", PhotographFrameBlock::new);

    /** The block that holds a painting row's painting in its cell, facing the way the painting hangs. */
    public static final DeferredHolder<Block, Block> PAINTING_MARKER = BLOCKS.register("painting_marker", () -> new Block() {
        @Override
        protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
            // The facing property has to be declared here, or the default state set below would
            // refer to a property the block does not have.
            builder.add(BlockStateProperties.HORIZONTAL_FACING);
        }

        {
            // This initializer runs after the state definition is built, so every marker starts
            // facing north.
            registerDefaultState(defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.NORTH));
        }
    });

    static {
        // The supplier calls PHOTOGRAPH_FRAME.get() lazily, when items are registered, after
        // blocks are.
        ITEMS.register("photograph_frame", () -> new BlockItem(PHOTOGRAPH_FRAME.get()));
    }

    private ModBlocks() {
    }

    public static void register(IEventBus modEventBus) {
        BLOCKS.register(modEventBus);
        ITEMS.register(modEventBus);
    }
}
