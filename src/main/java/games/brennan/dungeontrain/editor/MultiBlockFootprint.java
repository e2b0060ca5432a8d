package games.brennan.dungeontrain.editor;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/**
 * Cells whose rows are blocks taller than one (doors, beds, tall plants): the lower cell owns the footprint.
 * A two-high block has a double-block {@code half} property (upper or lower).
 */
public final class MultiBlockFootprint {
    private MultiBlockFootprint() {}

    /** The cell that owns the block at {@code local}: the cell below, when it is a two-high cell. */
    public static BlockPos ownerCell(BlockVariantPlot plot, BlockPos local) {
        BlockPos below = local.below();
        List<VariantState> states = plot.statesAt(below);
        // The cell below owns this position only when it is two-high and this position has no
        // states of its own.
        return states != null && cellFootprint(states) != null && plot.statesAt(local) == null ? below : local;
    }

    /** The extent above the owner cell of a two-high cell; null for a one-block cell. */
    @Nullable
    public static Vec3i cellFootprint(List<VariantState> states) {
        for (VariantState s : states) {
            // Mob and group-reference entries are skipped. Any other entry with a half property
            // makes the cell two-high, reaching one block up.
            if (!s.isMob() && !s.isGroupRef() && s.state().hasProperty(BlockStateProperties.DOUBLE_BLOCK_HALF)) return new Vec3i(0, 1, 0);
        }
        return null;
    }

    public static boolean cellIsTallPlant(List<VariantState> states) {
        // Judged by registry name alone: any block id starting with minecraft:tall_.
        return states.stream().anyMatch(s -> BuiltInRegistries.BLOCK.getKey(s.state().getBlock()).toString().startsWith("minecraft:tall_"));
    }
}
