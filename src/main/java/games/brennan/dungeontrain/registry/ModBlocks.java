package games.brennan.dungeontrain.registry;

import games.brennan.dungeontrain.block.PhotographFrameBlock;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** The mod's blocks and the items that place them, registered on the mod bus. */
public final class ModBlocks {
    private static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(Registries.BLOCK, "dungeontrain");
    private static final DeferredRegister<Item> ITEMS = DeferredRegister.create(Registries.ITEM, "dungeontrain");

    public static final DeferredHolder<Block, PhotographFrameBlock> PHOTOGRAPH_FRAME =
        BLOCKS.register("photograph_frame", PhotographFrameBlock::new);

    static {
        ITEMS.register("photograph_frame", () -> new BlockItem(PHOTOGRAPH_FRAME.get()));
    }

    private ModBlocks() {
    }

    public static void register(IEventBus modEventBus) {
        BLOCKS.register(modEventBus);
        ITEMS.register(modEventBus);
    }
}
