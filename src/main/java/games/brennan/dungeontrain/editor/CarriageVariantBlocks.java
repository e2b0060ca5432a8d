package games.brennan.dungeontrain.editor;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** The block a variant cell uses for "nothing here": a structure void, which stamping leaves empty. */
public final class CarriageVariantBlocks {
    private CarriageVariantBlocks() {}

    public static BlockState emptyPlaceholder() {
        return Blocks.STRUCTURE_VOID.defaultBlockState();
    }

    public static boolean isEmptyPlaceholder(BlockState state) {
        return state != null && state.is(Blocks.STRUCTURE_VOID);
    }
}
