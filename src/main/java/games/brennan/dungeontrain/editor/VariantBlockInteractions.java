package games.brennan.dungeontrain.editor;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

/** How a captured row takes in what hangs on its block. */
public final class VariantBlockInteractions {
    private VariantBlockInteractions() {}

    /** The row with the artwork of the whole painting at {@code pos}, when one hangs there. */
    public static VariantState withWholePainting(ServerLevel level, BlockPos pos, VariantState base) {
        PaintingPass.Whole whole = PaintingPass.whole(level, pos);
        return whole == null ? base : base.withPainting(whole.painting());
    }
}
