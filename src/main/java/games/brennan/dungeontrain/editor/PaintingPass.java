package games.brennan.dungeontrain.editor;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Paintings as variant rows. A painting is an entity, held in a cell by a marker block; the host here has no
 * painting entities and no marker block, so no state stands for a painting and no cell holds one.
 */
public final class PaintingPass {
    private PaintingPass() {}

    /** A painting standing on a block, anchored at {@code anchor}. */
    public record Whole(BlockPos anchor) {}

    @Nullable
    public static BlockState paintingState(Direction facing) {
        return null;
    }

    public static boolean isPainting(BlockState state) {
        return false;
    }

    public static VariantPainting fromItem(ItemStack held, HolderLookup.Provider registries) {
        return VariantPainting.NONE;
    }

    public static VariantPainting normalise(VariantPainting painting, HolderLookup.Provider registries) {
        return painting;
    }

    @Nullable
    public static Whole whole(ServerLevel level, BlockPos pos) {
        return null;
    }
}
