package games.brennan.dungeontrain.compat.vista;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.server.level.ServerLevel;

/**
 * Joins Vista televisions to a stamped carriage template: finds the TV cells that
 * landed inside the stamped box.
 */
public final class TvTemplateJoin {

    private TvTemplateJoin() {}

    /** Every {@code vista:television} cell in {@code [origin, origin + size)}, in x, y, z order. */
    public static List<BlockPos> findTvs(ServerLevel level, BlockPos origin, Vec3i size) {
        List<BlockPos> found = new ArrayList<>();
        for (int x = 0; x < size.getX(); x++) {
            for (int y = 0; y < size.getY(); y++) {
                for (int z = 0; z < size.getZ(); z++) {
                    BlockPos pos = origin.offset(x, y, z);
                    if (TvBlocks.isTelevision(level.getBlockState(pos))) {
                        found.add(pos);
                    }
                }
            }
        }
        return found;
    }
}
